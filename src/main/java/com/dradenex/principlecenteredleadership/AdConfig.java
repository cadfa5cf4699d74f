/*
 * Names where an ad may go; CONTENT is the only placement, and banners use it.
 */
package com.dradenex.principlecenteredleadership;

/**
 * Where an ad goes on a screen.
 */
public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
