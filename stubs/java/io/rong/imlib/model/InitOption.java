package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IMLib's InitOption: the options given to IMCenter.init. The app only
 * builds the defaults.
 */
public class InitOption {

    public static class Builder {
        public InitOption build() {
            return new InitOption();
        }
    }
}
