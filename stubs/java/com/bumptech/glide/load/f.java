// Stand-in for Glide's Transformation (obfuscated name as the app calls it): turns a loaded
// resource into another, so a lambda can implement it.
package com.bumptech.glide.load;

public interface f<T> {
    T a(T resource);
}
