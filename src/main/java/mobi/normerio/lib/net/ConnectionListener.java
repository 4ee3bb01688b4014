package mobi.normerio.lib.net;

/** The control connection's loop, run on its own thread. */
public interface ConnectionListener extends Runnable {
}
