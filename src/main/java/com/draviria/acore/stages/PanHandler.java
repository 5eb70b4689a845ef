package com.draviria.acore.stages;

public class PanHandler {
    
    private float remainingX = 0;
    private float remainingY = 0;
    private float remainingTime = 0;    
    private float targetX = 0;
    private float targetY = 0;    
    private boolean isPanPending = false;
    private FluidStage stage;
    
    public PanHandler(FluidStage stage){
        this.stage = stage;
    }
    
    // Ignored while a previous pan is still in progress
    public void panOverTime(float x, float y, float time){
        if(!isPanPending()){
            this.remainingX = x;
            this.remainingY = y;
            this.remainingTime = time;
            this.targetX = stage.camera.position.x + x;
            this.targetY = stage.camera.position.y + y;
            isPanPending   =true;
        }
    }

    public void updateCamera(float delta){
        // The delta arrives in seconds and is scaled to milliseconds, so the pan time passed to
        // panOverTime is read as milliseconds.
        delta = delta*1000;
        remainingTime -= delta;
        // Once time runs out, the camera snaps to the stored target, so a pan always ends exactly
        // on target.
        if(remainingTime <= 0){
            float xRest = targetX - stage.camera.position.x;
            float yRest = targetY - stage.camera.position.y;
            stage.camera.position.x = targetX;
            stage.camera.position.y = targetY;
            stage.notifyToPanListeners(-xRest, yRest);
            isPanPending = false;
        }else{
            // The step is the remaining distance scaled by delta over the time left before this frame. For
            // example, 100 remaining with 50 ms elapsed and 500 ms left moves 10.
            float xUpdate = remainingX*delta/(remainingTime + delta);
            float yUpdate = remainingY*delta/(remainingTime + delta);
            remainingX -= xUpdate;
            remainingY -= yUpdate;
            stage.camera.translate(xUpdate, yUpdate, 0);
            // Listeners receive x negated and y unchanged.
            stage.notifyToPanListeners(-xUpdate, yUpdate);
        }
    }
    
    public boolean isPanPending(){
        return isPanPending;
    }

}
