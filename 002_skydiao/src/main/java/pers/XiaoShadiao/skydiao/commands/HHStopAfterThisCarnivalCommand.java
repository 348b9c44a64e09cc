/*
 * Keeps SkydiaoStopAfterThisCarnivalCommand's behaviour and only renames the command to
 * hhstopafterthiscarnival.
 */
package pers.XiaoShadiao.skydiao.commands;

public class HHStopAfterThisCarnivalCommand extends SkydiaoStopAfterThisCarnivalCommand {
    @Override
    public String getCommandName() {
        return "hhstopafterthiscarnival";
    }
}
