/*
 * Runs SkydiaoFindPartyCommand's behaviour unchanged under the command name skydiaofp.
 */
package pers.XiaoShadiao.skydiao.commands;

/**
 * 小沙雕的fp指令
 */
public class SkydiaoFPCommand extends SkydiaoFindPartyCommand {
    @Override
    public String getCommandName() {
        return "skydiaofp";
    }

}
