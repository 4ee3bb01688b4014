// Stands in for the phone's process kill: Process.killProcess of the app's own pid ends the Phone's process.
package host;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** Records the kill as Robolectric does; while a Phone runs, the app's own pid ends its process. */
@Implements(Process.class)
public class ShadowKillProcess extends ShadowProcess {
	@Implementation
	protected static void killProcess(int pid) {
		ShadowProcess.killProcess(pid);
		if (pid == Process.myPid()) {
			Phone.killed();
		}
	}
}
