/*
 * Runs SkydiaoRepartyCommand's behaviour unchanged under the command name hhreparty.
 */
package pers.XiaoShadiao.skydiao.commands;

public class HHRepartyCommand extends SkydiaoRepartyCommand {
    @Override
    public String getCommandName() {
        return "hhreparty";
    }
}
