package com.my.target;

// Stand-in for myTarget's obfuscated loaded ad section (q2_2), the result a loader hands on.
public class q2_2 {
}
