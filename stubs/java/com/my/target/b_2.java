package com.my.target;

// Stand-in for myTarget's obfuscated ad request parameters (b_2).
public final class b_2 {
}
