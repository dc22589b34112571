package com.evvivo.common.plugins;

import com.evvivo.common.tracking.Frame;
import com.evvivo.common.tracking.RecognizedTarget;

/**
 * This class represents a plugin.
 */
@Deprecated
public abstract class Plugin {
	/**
	 * Used as the plugin's name and never changed after construction.
	 */
	private String identifier;
	/**
	 * False until setEnabled is called, so a new plugin starts disabled.
	 */
	private boolean enabled;

	/**
	 * Instantiates a new plugin with the given identifier.
	 *
	 * @param identifier
	 *            name of the plugin
	 */
	@Deprecated
	public Plugin(final String identifier) {
		// The identifier is stored as given, with no check for null or duplicates.
		this.identifier = identifier;
	}

	/**
	 * The camera has a new frame available.
	 *
	 * @param frame
     * 			camera frame
	 */
	@Deprecated
	public abstract void cameraFrameAvailable(Frame frame);

	/**
	 * Destroys the plugins.
	 */
	@Deprecated
	protected void destroy() {}

	/**
	 * Ends the rendering.
	 */
	@Deprecated
	protected void endRender() {}

	/**
	 * Gets the identifier of the plugin.
	 *
	 * @return the name of the plugin
	 */
	@Deprecated
	public String getIdentifier() {
		return this.identifier;
	}

    /**
     * Initializes this plugin.
     */
    @Deprecated
    protected void initialize() {}

	/**
	 * Pauses the plugins.
	 */
	@Deprecated
	protected void pause() {}

	/**
	 * Resumes the plugins.
	 */
	@Deprecated
	protected void resume(final long pausedTime) {} //NOPMD

    /**
     * Indicates whether this plugin is enabled or not.
     *
     * @return a boolean indicating the enabled state of the plugins
     */
    @Deprecated
	public boolean isEnabled() {
		// Only reports the flag; this class does not check it before any callback.
		return this.enabled;
	}

	/**
	 * Enables or disables this plugins.
	 *
	 * @param enabled
	 *            a boolean indicating the enabled state of the plugins
	 */
	@Deprecated
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Starts the rendering.
	 */
	@Deprecated
	protected void startRender() {}

	/**
	 * Update of the plugins, all recognized targets are passed to the plugins.
	 *
	 * @param recognizedTargets
	 *            array of recognized targets
	 */
	@Deprecated
	public abstract void update(RecognizedTarget[] recognizedTargets);

}
