/*
 * Creates one shared instance on the first getInstance call, using double-checked locking on a
 * volatile field.
 */
package com.lanmedor.sdk.hybrid.api;

class SingletonHolder {

    private static volatile SingletonHolder instance;

    static SingletonHolder getInstance() {
        if (instance == null) {
            synchronized (SingletonHolder.class) {
                if (instance == null)
                    instance = new SingletonHolder();
            }
        }
        return instance;
    }
}
