package com.fenvoro.lemonade;

/**
 * Only requires implementations to declare toString.
 */
public interface Labeled {

    @Override
    String toString();

    interface Callback {

    }
}
