/*
 * Holds the set of RenderOptions for one rendering, together with the stream loader, theme and
 * config used alongside it. The option set is final and filled only in constructors, so adding
 * options goes through addOption. addOption builds a new instance and carries the other three
 * references over to it. Renderers query the set through hasOption and hasOneOption.
 */
package net.sf.elvono.laf.helpers;

import java.util.EnumSet;

import net.sf.elvono.extensions.servlet.AbstractPresentationConfig;
import net.sf.elvono.extensions.servlet.StreamLoader;
import net.sf.elvono.laf.containers.Theme;

/**
 * Presentation parameters: a set of render options plus the stream loader,
 * theme and presentation config used while rendering.
 */
public class RenderParameters {
    private final EnumSet<RenderOptions> options;
    private StreamLoader streamLoader;
    private Theme theme;

    private AbstractPresentationConfig config;

    public AbstractPresentationConfig getConfig() {
        return config;
    }

    public void setConfig(AbstractPresentationConfig config) {
        this.config = config;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * Shared instance with no options; its setters still work, so any change made through them
     * reaches every user of EMPTY.
     */
    public static final RenderParameters EMPTY = new RenderParameters();

    public RenderParameters() {
        options = EnumSet.noneOf(RenderOptions.class);
    }

    public RenderParameters(RenderOptions first, RenderOptions... other) {
        // EnumSet.of needs at least one element, and the separate first parameter guarantees it.
        options = EnumSet.of(first, other);
    }

    public RenderParameters(EnumSet<RenderOptions> options, RenderOptions... other) {
        // The passed set is cloned, so the adds below never change the caller's set.
        this.options = options.clone();
        for (RenderOptions o : other) {
            this.options.add(o);
        }
    }

    public RenderParameters(RenderCompatibility c) {
        this.options = EnumSet.noneOf(RenderOptions.class);
        
        for (RenderOptions o : c.getDependencies()) {
            this.options.add(o);
        }
    }

    public boolean hasOption(RenderOptions option) {
        return options.contains(option);
    }

    /**
     * Returns true as soon as any given option is in the set; calling it with no arguments gives
     * false.
     */
    public boolean hasOneOption(RenderOptions... option) {
        for (RenderOptions o : option) {
            if (options.contains(o)) {
                return true;
            }
        }
        return false;
    }

    public RenderParameters addOption(RenderOptions... other) {
        // The new instance shares streamLoader, theme and config with this one; only the option
        // set is separate.
        RenderParameters rp = new RenderParameters(options, other);
        rp.streamLoader = streamLoader; // TOOD Cloner ce gars
        rp.theme = theme;
        rp.config = config;
        return rp;
    }

    public StreamLoader getStreamLoader() {
        return streamLoader;
    }

    public void setStreamLoader(StreamLoader streamLoader) {
        this.streamLoader = streamLoader;
    }
}
