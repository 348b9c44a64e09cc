/*
 * Runs SkydiaoFindPartyCommand's behaviour unchanged under the command name hhfindparty.
 */
package pers.XiaoShadiao.skydiao.commands;

public class HHFindPartyCommand extends SkydiaoFindPartyCommand {
    @Override
    public String getCommandName() {
        return "hhfindparty";
    }

}
