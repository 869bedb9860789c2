package com.syvinix.refractionlite;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View {
    private int curPrism = 0;
    private int curMirror = 0;
    private ArrayList<LaserInstance> LaserArray = new ArrayList<>();
    private ArrayList<CollisionObject> MirrorArray = new ArrayList<>();
    private ArrayList<CollisionObject> PrismArray = new ArrayList<>();
    private ArrayList<CollisionObject> DoorArray = new ArrayList<>();
    private ArrayList<CollisionObject> EmitterArray = new ArrayList<>();
    private ArrayList<CollisionObject> PortalArray = new ArrayList<>();
    private ArrayList<CollisionObject> ObjectArray = new ArrayList<>();
    private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<>();
    private int inDeleteObjLoc[] = new int[2];
    private Bitmap[] emitter = new Bitmap[7];

    // Removes a mirror or prism from the level, kills the lasers coming out of it,
    // then recalculates every laser that ended at the removed object's location.

    private void killCollObject(CollisionObject collObj) {
        ArrayList<LaserInstance> toCalc = new ArrayList<>();


        int xLoc = 0, yLoc = 0;

        // Type 1 is a mirror and type 2 a prism; other types fall through with the location left
        // at 0,0.
        if (collObj.type == 1) {
            curMirror -= 1;

            Mirror MirrorObject = (Mirror) collObj;

            xLoc = MirrorObject.xLoc;
            yLoc = MirrorObject.yLoc;

            ObjectArray.remove(MirrorObject);
            orderPlaceArray.remove(MirrorObject);

            if (MirrorObject.isActive) {
                killLaserInstance(MirrorObject.laserOut);

                // Recasting the mirror's incoming laser after removal lets it continue past the
                // now-empty cell.
                laserCalcCollision(MirrorObject.laserIn, true);


                MirrorObject.laserIn = null;
                MirrorObject.laserOut = null;
            }

            MirrorArray.remove(MirrorObject);

        } else if (collObj.type == 2){


            // The location is held while the prism's output lasers are killed, then reset to 0
            // once they are gone.
            inDeleteObjLoc[0] = collObj.xLoc;
            inDeleteObjLoc[1] = collObj.yLoc;

            curPrism -= 1;

            Prism PrismObject = (Prism) collObj;

            xLoc = PrismObject.xLoc;
            yLoc = PrismObject.yLoc;

            PrismArray.remove(PrismObject);
            ObjectArray.remove(PrismObject);

            orderPlaceArray.remove(PrismObject);


            // Only output slots (state 2) are killed. Input lasers stay and are recast below,
            // because they ended at this location.
            for (int x = 0; x < 3; x++) {
                if (PrismObject.slotsCheck[x] == 2){
                    killLaserInstance(PrismObject.slots[x]);
                }
            }

            inDeleteObjLoc[0] = 0;
            inDeleteObjLoc[1] = 0;

        }

        for (CollisionObject d : DoorArray) {

            if (d.xLoc == xLoc) {

                int yLoc1 = d.yLoc;

            }

        }

        // These are collected first and recalculated afterwards, since recalculation changes
        // LaserArray and would break this iteration.
        for (LaserInstance l : LaserArray) {

            if (l.endX == xLoc && l.endY == yLoc) {
                toCalc.add(l);
            }

        }

        // Recalculate the lasers that ended at the removed object
        for (LaserInstance l : toCalc) {
            // Skip any laser removed by an earlier recalculation in this loop.
            if (LaserArray.contains(l)) {
                laserCalcCollision(l, true);
            }
        }
    }

    // Removes a laser (unless it comes straight from an emitter) and undoes its effect on the object it hit
    private void killLaserInstance(LaserInstance laser) {

        boolean notEmitterLaser = true;

        if (laser != null) {

            for (CollisionObject e : EmitterArray) {

                Emitter emitter = (Emitter) e;

                // A laser that starts at an emitter with the same colour and angle is the
                // emitter's own beam. It is never removed here; only lasers produced by objects
                // are.
                if ((emitter.color == laser.color) && (emitter.xLoc == laser.startX) && (emitter.yLoc == laser.startY) && emitter.angle == (laser.angle)){

                    notEmitterLaser = false;

                }

            }

        }

        if (laser != null && notEmitterLaser) {

            Log.d("Refraction", "killLaserInstance on " + CalcTools.colorMap(laser.color) + " laser");

            boolean laserHitSwitch = false;

            CollisionObject childObject = null;

            if (laser != null) {

                childObject = laser.child;

                if (childObject != null && childObject.type == 1) {

                    Mirror MirrorObject = (Mirror) childObject;
                    // Only the incoming laser of an active mirror carries its reflection. The
                    // mirror is deactivated before the recursive kill so the chain is not walked
                    // twice.
                    if (MirrorObject.isActive && laser == MirrorObject.laserIn) {
                        LaserInstance recurLaser = MirrorObject.laserOut;
                        MirrorObject.laserOut = null;
                        MirrorObject.laserIn = null;
                        MirrorObject.isActive = false;
                        killLaserInstance(recurLaser);
                        laserHitSwitch = true;
                    }
                } else if (childObject != null && childObject.type == 2) {
                    // Kill output laser
                    Prism PrismObject = (Prism) childObject;
                    boolean doStuff = false;

                    // if 2 or more are yes
                    if ((PrismObject.slotsCheck[0] == 1 && PrismObject.slotsCheck[1] == 1) ||
                            (PrismObject.slotsCheck[0] == 1 && PrismObject.slotsCheck[2] == 1) ||
                            (PrismObject.slotsCheck[2] == 1 && PrismObject.slotsCheck[1] == 1)) {

                        int existingOutput = 0;
                        int laserToReCalc = 0;

                        if (laser == PrismObject.slots[0]) {

                            // Slot state 2 marks the output slot. Of the two slots other than the
                            // killed input, whichever holds state 2 is the output and the other is
                            // the input to recalculate.
                            if (PrismObject.slotsCheck[1] == 2) {

                                existingOutput = 1;
                                laserToReCalc = 2;

                            } else {

                                existingOutput = 2;
                                laserToReCalc = 1;

                            }

                            doStuff = true;

                        } else if (laser == PrismObject.slots[1]) {

                            if (PrismObject.slotsCheck[0] == 2) {

                                existingOutput = 0;
                                laserToReCalc = 2;

                            } else {

                                existingOutput = 2;
                                laserToReCalc = 0;

                            }

                            doStuff = true;

                        } else if (laser == PrismObject.slots[2]) {

                            if (PrismObject.slotsCheck[0] == 2) {

                                existingOutput = 0;
                                laserToReCalc = 1;

                            } else {

                                existingOutput = 1;
                                laserToReCalc = 0;

                            }

                            doStuff = true;
                        }

                        if (doStuff) {

                            // Keep the surviving input laser before the reset below nulls every
                            // slot, so it can be recast after the old output is gone.
                            LaserInstance tempReference = PrismObject.slots[laserToReCalc];
                            killLaserInstance(PrismObject.slots[existingOutput]);

                            for (int x = 0; x < 3; x++) {

                                PrismObject.slotsCheck[x] = 0;
                                PrismObject.slots[x] = null;

                            }

                            laserCalcCollision(tempReference, true);

                        }

                    } else {

                        // Fewer than two inputs: the killed laser was the single input, so every
                        // other slot is output fed by it and goes too.
                        LaserInstance[] slotsToKill = new LaserInstance[2];

                        if (laser == PrismObject.slots[0]) {

                            slotsToKill[0] = PrismObject.slots[1];
                            slotsToKill[1] = PrismObject.slots[2];

                            doStuff = true;

                        } else if (laser == PrismObject.slots[1]) {

                            slotsToKill[0] = PrismObject.slots[0];
                            slotsToKill[1] = PrismObject.slots[2];

                            doStuff = true;

                        } else if (laser == PrismObject.slots[2]) {

                            slotsToKill[0] = PrismObject.slots[0];
                            slotsToKill[1] = PrismObject.slots[1];

                            doStuff = true;

                        }

                        if (doStuff) {

                            // Slots are cleared before the recursive kills, so a re-entrant call
                            // on this prism finds no matching slot and does nothing.
                            for (int x = 0; x < 3; x++) {

                                PrismObject.slotsCheck[x] = 0;
                                PrismObject.slots[x] = null;

                            }

                            killLaserInstance(slotsToKill[0]);
                            killLaserInstance(slotsToKill[1]);

                        }


                    }
                } else if (childObject != null && childObject.type == 3) {
                    // Reset the checkpoint
                    Checkpoint colliderCheckpoint = (Checkpoint) childObject;
                    colliderCheckpoint.checked = 0;
                    colliderCheckpoint.inLaser = null;

                    laserHitSwitch = true;

                } else if (childObject != null && childObject.type == 4) {

                    // Unlink the switch before toggling so it no longer counts this laser as
                    // hitting it.
                    laser.child = null;

                    laserHitSwitch = toggleSwitch(childObject, laser);

                } else if (childObject != null && childObject.type == 6) {

                    Portal colliderPortal = (Portal) childObject;
                    // Portal lasers are stored by direction in 45-degree buckets; an angle of 90
                    // gives index 2. The matching exit laser on another portal sits at the
                    // opposite bucket, angle plus 180, so 90 maps to 270 and index 6.
                    int laserIndexOrig = ((int) (laser.angle % 360.0)) / 45;

                    for (CollisionObject p : PortalArray) {

                        if (p != colliderPortal) {

                            Portal outputPortal = (Portal) p;
                            int laserIndex = ((int) ((laser.angle + 180.0) % 360.0)) / 45;

                            if (outputPortal.laser[laserIndex] != null) {

                                if (laser.color == outputPortal.laser[laserIndex].color) {

                                    colliderPortal.laser[laserIndexOrig] = null;

                                    killLaserInstance(outputPortal.laser[laserIndex]);

                                    outputPortal.laser[laserIndex] = null;

                                }

                            }

                        }

                    }

                }
            }

            // The laser leaves the list only after its child has been undone. Lasers already
            // killed through recursion are simply absent here.
            LaserArray.remove(laser);

            // A freed checkpoint or a toggled switch can change which lasers get through, so
            // lasers near the child object are searched again.
            if (laserHitSwitch) {
                laserSearch(childObject, false);
            }

        }

    }
}
