package com.syvinix.refractionlite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import java.util.ArrayList;

public class LevelView extends View {
    boolean levelBeaten;
    private boolean alreadyBeat = false;
    private int curPrism = 0;
    private int curMirror = 0;
    boolean canRotateAngle = true;
    long[] lastTouchLoc = new long[2];
    private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
    private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
    public CollisionObject tempSelected = null;
    private int[] inDeleteObjLoc = new int[2];
    LaserInstance laserToAngle = null;
    LaserInstance previousLaserToAngle = null;
    private Bitmap[] doors;
    private boolean viewSolutionOnly;
    int solutionID;
    DBAdapter dbadapter;
    int levelNumPassed;
    private SharedPreferences preferences;

    /**
     * Sum of the Euclidean lengths of all laser segments, rounded once at the end; segments of
     * length 3 and 4.5 give 8.
     */
    private int laserDistance() {
        double distanceD = 0;
        for (LaserInstance l : LaserArray) {
            distanceD = distanceD
                    + Math.sqrt(Math.pow(l.startX - l.endX, 2)
                    + Math.pow(l.startY - l.endY, 2));
        }
        int distanceI = (int) Math.round(distanceD);
        return distanceI;
    }


    private void rotateOutput(int direction) {
        // Mirrors turn in 22.5-degree steps and prism outputs in 45-degree steps; direction sets
        // the sign. CalcTools.angleCorrect wraps the sum, so 337.5 + 22.5 is expected to come back
        // to 0.
        if (tempSelected.type == 1 && canRotateAngle) {
            double nextStep = 22.5d * direction;
            Mirror tempMirror = (Mirror) tempSelected;
            int xLoc = tempMirror.xLoc;
            int yLoc = tempMirror.yLoc;
            double oldAngle = tempMirror.angle;
            // The mirror is rebuilt at the same cell rather than edited in place, and the rotation
            // counts as one more mirror move in curMirror.
            killCollObject(tempMirror);
            tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(oldAngle
                    + nextStep));
            curMirror++;
            if (preferences.getBoolean("Sound", true)) {
                SoundManager.playSound(1, 1);
            }
        } else if ((tempSelected.type == 2 && laserToAngle != null)
                && canRotateAngle) {
            double nextStep = 45d * direction;
            Prism tempPrism = (Prism) tempSelected;
            int xLoc = tempPrism.xLoc;
            int yLoc = tempPrism.yLoc;
            int color = laserToAngle.color;
            double oldAngle = laserToAngle.angle;
            // The parent lists are cloned so that killing the old laser below leaves the new
            // beam's lists untouched.
            ArrayList<Prism> prisms = (ArrayList<Prism>) laserToAngle.parentPrisms
                    .clone();
            ArrayList<Door> doors = (ArrayList<Door>) laserToAngle.passedDoors
                    .clone();
            // Doors this beam passed individually are dropped, so the new beam inherits only the
            // doors passed by its parents.
            doors.removeAll(laserToAngle.induvidualPassedDoors);
            double newAngle = CalcTools.angleCorrect(oldAngle + nextStep);
            LaserInstance laserToKill = laserToAngle;
            int slot = 0;
            int otherSlot = 0;
            int outputCount = 0;
            // Slots whose check is 2 are outputs; the one holding laserToAngle is rotated, and
            // otherSlot records the last other output seen.
            for (int i = 0; i < 3; i++) {
                if (tempPrism.slotsCheck[i] == 2) {
                    if (tempPrism.slots[i] == laserToAngle) {
                        slot = i;
                    } else {
                        otherSlot = i;
                    }
                    outputCount++;
                }
            }
            boolean notValidAngle = true;
            // With 45-degree steps there are only eight headings, and at most three slots can be
            // occupied, so a free heading exists and the loop ends.
            while (notValidAngle) {
                boolean conflict = false;
                // Search for an output angle that clashes with no slot: an input laser arriving
                // from the opposite direction, or another output at the same angle. Each clash
                // advances another step, so from 90 with direction 1 and 135 taken the result is
                // 180.
                for (int x = 0; x < 3; x++) {
                    if (tempPrism.slotsCheck[x] == 1) {
                        if (tempPrism.slots[x].angle == CalcTools
                                .angleCorrect(180d + newAngle)) {
                            conflict = true;
                        }
                    } else if (tempPrism.slotsCheck[x] == 2) {
                        if (tempPrism.slots[x].angle == newAngle) {
                            conflict = true;
                        }
                    }
                }
                if (conflict) {
                    newAngle = CalcTools.angleCorrect(newAngle + nextStep);
                } else {
                    notValidAngle = false;
                }
            }
            if (outputCount == 1) {
                tempPrism.storedSingleAngle = (int) newAngle;
            } else if (outputCount == 2) {
                // 361 marks an empty stored angle entry
                if (tempPrism.storedAngles[1][0] != 361
                        && (oldAngle != tempPrism.storedAngles[1][0] || color != tempPrism.storedAngles[1][1])) {
                    if (tempPrism.storedAngles[2][0] == 361
                            || (oldAngle == tempPrism.storedAngles[2][0] && color == tempPrism.storedAngles[2][1])) {
                        tempPrism.storedAngles[2][0] = (int) newAngle;
                        tempPrism.storedAngles[2][1] = color;
                        // Entry 1 is refreshed from the other output so both entries describe the
                        // prism's current pair of outputs.
                        tempPrism.storedAngles[1][0] = (int) tempPrism.slots[otherSlot].angle;
                        tempPrism.storedAngles[1][1] = tempPrism.slots[otherSlot].color;
                    }
                } else {
                    tempPrism.storedAngles[1][0] = (int) newAngle;
                    tempPrism.storedAngles[1][1] = color;
                    tempPrism.storedAngles[2][0] = (int) tempPrism.slots[otherSlot].angle;
                    tempPrism.storedAngles[2][1] = tempPrism.slots[otherSlot].color;
                }
            }
            // The new beam is added and traced before the old one is killed, and laserToAngle is
            // pointed at it so later rotations follow the live laser.
            LaserInstance tempLaser = new LaserInstance(xLoc, yLoc, newAngle,
                    color, prisms, doors);
            LaserArray.add(tempLaser);
            tempPrism.slots[slot] = tempLaser;
            laserCalcCollision(tempLaser, true);
            laserToAngle = tempPrism.slots[slot];
            previousLaserToAngle = laserToAngle;
            killLaserInstance(laserToKill);

            if (preferences.getBoolean("Sound", true)) {
                SoundManager.playSound(1, 1);
            }

            return;
        }
    }

    public boolean toggleSwitch(CollisionObject obj, LaserInstance laser) {
        Log.d("TOGGLE CALLED", "T");
        boolean laserHitSwitch = false;
        Switch colliderSwitch = (Switch) obj;
        if (laser.color == colliderSwitch.color) {

            // If another laser of this color already feeds the switch, it becomes the switch's
            // input and nothing is toggled, so one switch cannot be flipped twice by two beams.
            boolean noOtherLasers = true;
            for (LaserInstance i : LaserArray) {
                if (i.child == colliderSwitch && i.color == colliderSwitch.color) {
                    if (i != laser) {
                        noOtherLasers = false;
                        colliderSwitch.inLaser = i;
                    }
                }
            }
            if (noOtherLasers) {
                colliderSwitch.toggleOnOrOff(laser);
                for (CollisionObject d1 : DoorArray) {
                    Door tempDoor = (Door) d1;
                    if (tempDoor.color == colliderSwitch.color) {

                        // An open door is about to close, so it joins ObjectArray as an obstacle;
                        // a mirror or prism on the door's cell is removed, and the selection is
                        // cleared if it was that object.
                        if (tempDoor.isOpen()) {
                            Log.d("RefractionNEW", "Door added to array");
                            ObjectArray.add(d1);
                            boolean killTemp = false;
                            CollisionObject temp = null;
                            for (CollisionObject m : ObjectArray) {
                                if (((m.type == 2) || (m.type == 1))
                                        && ((m.xLoc == tempDoor.xLoc && m.yLoc == tempDoor.yLoc))) {
                                    temp = m;
                                    killTemp = true;
                                }
                            }
                            if (killTemp) {
                                if (tempSelected == temp) {
                                    tempSelected = null;
                                }
                                killCollObject(temp);
                            } else {
                                // A hit is reported only when no object was removed and the door
                                // is not at the cell currently being deleted.
                                if (!(inDeleteObjLoc[0] == tempDoor.xLoc && inDeleteObjLoc[1] == tempDoor.yLoc)) {
                                    laserHitSwitch = true;
                                }
                            }
                        } else {
                            ObjectArray.remove(d1);

                            Log.d("RefractionNEW", "Door removed from array");
                        }

                        tempDoor.toggleOpenOrClosed();
                        // Door membership in ObjectArray changes before toggling and before
                        // retracing the lasers through it, so the retrace sees the new door state.
                        laserSearch(tempDoor, false);

                    }
                }
            }
        }
        return laserHitSwitch;
    }

    private void activateReactor(Emitter reactor, int color) {
        // The reactor takes the color of the beam that activates it and fires a fresh beam with no
        // parent prisms or passed doors.
        reactor.color = color;
        LaserInstance reactorLaser = new LaserInstance(reactor.xLoc,
                reactor.yLoc, reactor.angle, reactor.color, new ArrayList<Prism>(),
                new ArrayList<Door>());
        LaserArray.add(reactorLaser);
        laserCalcCollision(reactorLaser, true);
    }

    public void promptColorBlind() {
        // Describes the touched item only when the long-press description setting is on. Doors are
        // checked first, then switches, then checkpoints, then lasers.
        if (preferences.getBoolean("longPressDesc", false)) {
            CollisionObject foundObject = null;
            for (CollisionObject d : DoorArray) {
                if (d.xLoc == lastTouchLoc[0] && d.yLoc == lastTouchLoc[1]) {
                    foundObject = d;
                    break;
                }
            }
            if (foundObject == null) {
                for (CollisionObject s : SwitchArray) {
                    if (s.xLoc == lastTouchLoc[0] && s.yLoc == lastTouchLoc[1]) {
                        foundObject = s;
                        break;
                    }
                }
            }
            if (foundObject == null) {
                for (CollisionObject c : CheckpointArray) {
                    if (c.xLoc == lastTouchLoc[0] && c.yLoc == lastTouchLoc[1]) {
                        foundObject = c;
                        break;
                    }
                }
            }
            Toast n;
            int cX = (int) lastTouchLoc[0];
            int cY = (int) lastTouchLoc[1];
            LaserInstance foundLaser = null;
            if (foundObject == null) {
                for (LaserInstance l : LaserArray) {
                    int lSlope;
                    int endX = l.endX, endY = l.endY;
                    if (l.endX != -1) {
                        endX = l.endX;
                    }
                    if (l.endY != -1) {
                        endY = l.endY;
                    }
                    endX = l.endX;
                    endY = l.endY;
                    // For a non-vertical laser, the touch counts only if it lies on the line with
                    // integer slope (y negated for screen coordinates) and inside the segment's
                    // box. Vertical lasers are tested separately to avoid dividing by zero.
                    if (l.startX != l.endX) {
                        // Integer division truncates the slope, so only exact lines such as 0 or 1
                        // are matched; a slope of 1/2 becomes 0.
                        lSlope = (int) ((endY - l.startY) * -1 / (endX - l.startX));
                        if ((cY - l.startY) * -1 == (cX - l.startX) * lSlope
                                && CalcTools.inBetween(cX, l.startX, endX)
                                && CalcTools.inBetween(cY, l.startY, endY)) {
                            foundLaser = l;
                            break;
                        }
                    } else {
                        if (cX == l.startX
                                && CalcTools.inBetween(cY, l.startY, endY)) {
                            foundLaser = l;
                            break;
                        }
                    }
                }
            }

            if (foundObject != null) {

                if (foundObject.type == 5) {
                    Door d = (Door) foundObject;
                    n = Toast
                            .makeText(
                                    getContext(),
                                    CalcTools.colorMap(d.color)
                                            + " Door",
                                    Toast.LENGTH_SHORT);
                    n.show();
                } else if (foundObject.type == 4) {
                    Switch s = (Switch) foundObject;
                    n = Toast.makeText(getContext(), CalcTools.colorMap(s.color)
                            + " Switch", Toast.LENGTH_SHORT);
                    n.show();
                } else if (foundObject.type == 3) {
                    Checkpoint c = (Checkpoint) foundObject;
                    n = Toast
                            .makeText(
                                    getContext(),
                                    CalcTools.colorMap(c.color)
                                            + " Checkpoint",
                                    Toast.LENGTH_SHORT);
                    n.show();
                }

            } else if (foundLaser != null) {
                n = Toast.makeText(getContext(),
                        CalcTools.colorMap(foundLaser.color) + " Laser",
                        Toast.LENGTH_SHORT);
                n.show();
            }
        }

    }

    public static boolean sdCardAvailable() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public void storeSolution() {
        // Solutions are never stored while a solution is only being viewed.
        if (viewSolutionOnly == false) {
            String solutionString = "";
            // Each placed object is written in placement order as one entry ending in ';'. A prism
            // gives "0,x,y" followed by color and angle for each output slot, and a mirror gives
            // "1,x,y,angle".
            for (CollisionObject c : orderPlaceArray) {
                if (c.type == 2) {
                    Prism p = (Prism) c;
                    solutionString = solutionString + "0," + p.xLoc + ","
                            + p.yLoc;
                    for (int i = 0; i < 3; i++) {
                        if (p.slotsCheck[i] == 2
                                && p.slots[i] != null) {
                            solutionString = solutionString + "," + p.slots[i].color + "," + p.slots[i].angle;
                        }
                    }

                } else if (c.type == 1) {
                    Mirror m = (Mirror) c;
                    solutionString = solutionString + "1," + m.xLoc + ","
                            + m.yLoc + "," + m.angle;
                }
                solutionString = solutionString + ";";
            }
            int isLevelbeat;
            // A level that was beaten earlier stays marked beaten even if the current layout does
            // not solve it.
            if (levelBeaten || alreadyBeat) {
                isLevelbeat = 1;
            } else {
                isLevelbeat = 0;
            }
            // The move count adds mirror and prism moves together, and the laser length comes from
            // laserDistance.
            dbadapter.setSolution(solutionString, solutionID, levelNumPassed, curMirror + curPrism, laserDistance(), isLevelbeat);
        }
    }

}
