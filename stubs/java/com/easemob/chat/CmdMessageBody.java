// Stand-in for the EaseMob chat SDK's command body: the action string that a command message carries.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
