/**
 * Maps numeric sound and music indices to resource paths and slot numbers held in static arrays,
 * which each getter indexes directly.
 */
class AudioResources {
	public static final String[] musicPaths = { "/ghost.mid" };

	public static final String[] soundPaths = { "/butr.wav", "/chain.wav",
			"/fire.wav", "/impact.wav", "/wind.wav",
			"/water.wav", "/pickup.wav", "/eng1.mid", "/eng2.mid", "/eng3.mid",
			"/eng4.mid", "/eng5.mid", "/shot.mid", "/dshot.mid" , "/crash.mid" };

	/**
	 * Each of the first fifteen indices maps to itself as a slot, and indices 15 and 16 map to -1.
	 */
	public static final int[] soundSlots = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
			10, 11, 12, 13, 14, -1, -1 };

	/**
	 * An index outside soundPaths throws ArrayIndexOutOfBoundsException.
	 */
	public String getSoundPath(int soundType) {
		return soundPaths[soundType];
	}

	public int getSoundSlot(int soundType) {
		return soundSlots[soundType];

	}

	public int getMusicCount() {
		return musicPaths.length;
	}

	public String getMusicPath(int musicType) {
		return musicPaths[musicType];
	}
}
