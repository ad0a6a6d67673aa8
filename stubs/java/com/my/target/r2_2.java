package com.my.target;

// Stand-in for myTarget's obfuscated ad section of one ad format (r2_2).
public class r2_2 extends q2_2 {
}
