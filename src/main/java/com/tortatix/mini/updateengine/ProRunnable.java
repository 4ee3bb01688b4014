/*
 * Counts a progress value from spro up to but not including epro, posting each step and sleeping
 * sec seconds between steps; e.g. 10 to 13 with sec 1 posts 10, 11 and 12 over about three
 * seconds.
 */
package com.tortatix.mini.updateengine;

class ProRunnable implements Runnable {
	int sec;
	int spro;
	int epro;

	public int getEpro() {
		return epro;
	}

	public int getSec() {
		return sec;
	}

	public int getSpro() {
		return spro;
	}

	public void run() {
		while (spro < epro) {
			UpdateEngineActivity.NotifyStep(spro);
			spro++;
			try {
				Thread.sleep(sec * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setEpro(int epro) {
		this.epro = epro;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public void setSpro(int spro) {
		this.spro = spro;
	}
}
