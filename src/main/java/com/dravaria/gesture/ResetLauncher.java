/*
 * Forwards GestureStore.clearPattern's reset to resetPatternView on the held LockActivity.
 */
package com.dravaria.gesture;

public class ResetLauncher {
    final LockActivity resetTarget;
    ResetLauncher(LockActivity a){
        this.resetTarget=a;
    }
    public void reset(){
        resetTarget.resetPatternView();
    }
}
