package com.my.target;

// Stand-in for myTarget's obfuscated ad section of one ad format (x2_2).
public class x2_2 extends q2_2 {
}
