package net.sf.elvono.components.styles;

/**
 * Style class allowing to set a sound.
 * {@link #getLoop()} is used to loop on this sound file.
 */
public class SoundStyle implements Style {

	private String path;
	private int loop;

	/**
	 * Built from a path alone, the loop count stays 0.
	 */
	public SoundStyle(String path) {
		this.path = path;
	}

	public SoundStyle(String path, int loop) {
		this(path);
		this.loop = loop;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

}
