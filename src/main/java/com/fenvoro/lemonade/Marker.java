package com.fenvoro.lemonade;

/**
 * Marker type with a single stateless default implementation.
 */
public interface Marker {

    final class DefaultMarker implements Marker {

    }

}
