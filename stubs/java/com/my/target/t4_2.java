package com.my.target;

// Stand-in for myTarget's obfuscated clickable ad part (t4_2) and its callback b_2: c() sets clicked.
public class t4_2 {
    public boolean clicked;

    public interface b_2 {
        void c();
    }

    public void c() {
        clicked = true;
    }
}
