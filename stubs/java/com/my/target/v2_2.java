package com.my.target;

// Stand-in for myTarget's obfuscated ad section of one ad format (v2_2).
public class v2_2 extends q2_2 {
}
