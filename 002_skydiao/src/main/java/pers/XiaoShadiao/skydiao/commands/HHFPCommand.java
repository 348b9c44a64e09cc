/*
 * Runs SkydiaoFindPartyCommand's behaviour unchanged under the command name hhfp.
 */
package pers.XiaoShadiao.skydiao.commands;

/**
 * /hhfp 查找队伍指令
 */
public class HHFPCommand extends SkydiaoFindPartyCommand {
    @Override
    public String getCommandName() {
        return "hhfp";
    }
}
