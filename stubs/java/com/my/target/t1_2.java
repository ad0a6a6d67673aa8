package com.my.target;

// Stand-in for myTarget's obfuscated ad section of one ad format (t1_2).
public class t1_2 extends q2_2 {
}
