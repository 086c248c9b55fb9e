// Stand-in for the EaseMob chat SDK's connection listener.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
