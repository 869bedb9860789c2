package com.syvinix.refractionlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LevelView extends View {
  
  boolean isFullVersion = false; //lite version

  private float toolbarRatio = 1;
  private int screenWidth = 0;
  private int screenHeight = 0;

  private int curPrism = 0;
  private int curMirror = 0;

  public boolean displayMenuOverlay = false;
  public boolean displayTutorialOverlay = false;
  private long menuOverlayStartup = 0;
  private long menuOverlayTimePassed = 0;

  private int menuOverlayTextStart;
  private int menuOverlayTextIncrement;
  private Bitmap menuOverlayBackground;
  boolean levelBeaten;
  private boolean alreadyBeat = false;

  private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();

  private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();
  private Rect orig;
  private Rect newRect;
  DBAdapter dbadapter;
  int levelNumPassed;
  private int levelNumber;
  int levelSector;

  private boolean drawStars;

  private Paint paint;

  private Bitmap starBack;
  private Bitmap starMid;
  private Bitmap starFore;


  public void takeScreenshot() {

    /*
     * This function takes a screenshot of the current game state. It can be
     * called from the menu overlay option, and draws all of the objects and
     * controls to a temporary full version of the screen. Then it takes it, and
     * saves it as a PNG on the device's SD card
     */
    Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
    // The screenshot is drawn off-screen on its own bitmap in the same order as the live view, so
    // later layers cover earlier ones.
    Canvas screenShotCanvas = new Canvas(screenshot);
    paint.setAlpha(255);

    // Background
    screenShotCanvas.drawBitmap(menuOverlayBackground, orig, newRect, paint);

    // Stars (after updating the system)
    if (drawStars) {
      // Fresh star systems are seeded and stepped once, so the stars in the image are new and not
      // the ones on screen.
      StarSystem starsInBack = new StarSystem(screenShotCanvas, 1, 1, starBack, paint, screenWidth, screenHeight);
      StarSystem starsInMid = new StarSystem(screenShotCanvas, 1, 2, starMid, paint, screenWidth, screenHeight);
      StarSystem starsInFront = new StarSystem(screenShotCanvas, 1, 3, starFore, paint, screenWidth, screenHeight);

      starsInBack.populateInitialStars();
      starsInMid.populateInitialStars();
      starsInFront.populateInitialStars();
      starsInBack.updateSystem();
      starsInMid.updateSystem();
      starsInFront.updateSystem();
    }
    // grid
    drawGridLines(screenShotCanvas);
    // Prisms/mirrors
    drawGameObjects(screenShotCanvas);
    // Draw interaction controls, like the prism/mirror popups
    drawInteractionControls(screenShotCanvas);

    // Save the temporary bitmap to SD Card if it is there

    if (sdCardAvailable()) {
      Calendar cal = new GregorianCalendar();
      int hours = cal.get(Calendar.HOUR_OF_DAY);
      int minutes = cal.get(Calendar.MINUTE);
      int seconds = cal.get(Calendar.SECOND);
      try {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Refraction");
        String filename;
        folder.mkdirs();
        // The file name holds only hour, minute and second with no padding or date, so shots on
        // different days or with ambiguous digits can overwrite each other.
        if (isFullVersion)
          filename = "full_sector" + levelSector + "_level" + levelNumber + "_" + hours + minutes + seconds + ".png";
        else
          filename = "lite_level" + levelNumber + "_" + hours + minutes + seconds + ".png";

        FileOutputStream out = new FileOutputStream(folder + File.separator + filename);

        screenshot.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.flush();
        out.close();

        Toast.makeText(super.getContext(), "Saved to SDCard/Pictures/Refraction/", Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        // Any failure while saving is only printed, and the success toast is not shown.
        e.printStackTrace();
      }
    } else {
      Toast.makeText(super.getContext(), "No SD Card Present", Toast.LENGTH_SHORT).show();
    }
  }

  public void drawOverlay(Canvas menuOverlayCan) {
    // Indices 0 and 1 are added as the object record, 2 is the laser distance record and 3 the
    // combined record; the array needs at least four entries.
    int[] bestScores = dbadapter.getLevelBestScore(levelNumPassed);

    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(28 * toolbarRatio);
    menuOverlayBackground.eraseColor(Color.BLACK);

    // The first 500ms after a toggle animate the overlay; the branch below handles fading in when
    // it is shown and fading out when it was just hidden.
    if (menuOverlayTimePassed < 500) {
      if (displayMenuOverlay) {

        // Fade in: alpha grows linearly with elapsed time, e.g. 250ms gives (250/500)*180 = 90 for
        // the backdrop and 127 for text.
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 180)); // fade in up to alpha 180 over 500ms
        menuOverlayCan.drawBitmap(menuOverlayBackground, orig, newRect, paint);

        if (!levelBeaten && !alreadyBeat) {
          paint.setColor(Color.GRAY);
          paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
          menuOverlayCan.drawText("Paused", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        } else {
          paint.setColor(Color.GREEN);
          paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
          menuOverlayCan.drawText("Completed!", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        }
        // Objects used, laser distance and combined score, colored by
        // comparison with the records

        paint.setTextSize(18 * toolbarRatio);
        // Green when the count is at or below the record, red when worse; lower is better for all
        // three scores.
        if (curMirror + curPrism <= bestScores[0] + bestScores[1])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        menuOverlayCan.drawText((curMirror + curPrism) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);

        if (laserDistance() <= bestScores[2])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        menuOverlayCan.drawText(laserDistance() + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);

        if (curMirror + curPrism + laserDistance() <= bestScores[3])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        menuOverlayCan.drawText((curMirror + curPrism + laserDistance()) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement
            * 6, paint);

        // Draw items to compare this to
        paint.setColor(Color.GRAY);
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));
        paint.setTextSize(15 * toolbarRatio);
        paint.setTextAlign(Paint.Align.RIGHT);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Reset text color
        paint.setColor(Color.LTGRAY);
        paint.setAlpha((int) ((menuOverlayTimePassed / 500.0f) * 255));

      } else {
        // Fade out mirrors the fade in, e.g. 100ms gives (1 - 0.2)*180 = 144.
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 180));
        menuOverlayCan.drawBitmap(menuOverlayBackground, orig, newRect, paint);

        if (!levelBeaten && !alreadyBeat) {
          paint.setColor(Color.GRAY);
          paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
          menuOverlayCan.drawText("Paused", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        } else {
          paint.setColor(Color.GREEN);
          paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
          menuOverlayCan.drawText("Completed!", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
        }
        // Objects used, laser distance and combined score, colored by
        // comparison with the records

        paint.setTextSize(18 * toolbarRatio);
        if (curMirror + curPrism <= bestScores[0] + bestScores[1])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        menuOverlayCan.drawText((curMirror + curPrism) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);

        if (laserDistance() <= bestScores[2])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        menuOverlayCan.drawText(laserDistance() + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);

        if (curMirror + curPrism + laserDistance() <= bestScores[3])
          paint.setColor(Color.rgb(34, 139, 34));
        else
          paint.setColor(Color.rgb(178, 34, 34));
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        menuOverlayCan.drawText((curMirror + curPrism + laserDistance()) + "", screenWidth * 3 / 4,
            menuOverlayTextStart + menuOverlayTextIncrement * 6, paint);

        // Draw items to compare this to
        paint.setColor(Color.GRAY);
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
        paint.setTextSize(15 * toolbarRatio);
        paint.setTextAlign(Paint.Align.RIGHT);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint);
        menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Reset text color
        paint.setColor(Color.LTGRAY);
        paint.setAlpha((int) ((1.0f - (menuOverlayTimePassed / 500.0f)) * 255));
      }
    } else {
      // After the fade, the overlay stays at a fixed backdrop alpha of 180 and the text keeps the
      // alpha left on the paint.
      paint.setAlpha(180);
      menuOverlayCan.drawBitmap(menuOverlayBackground, orig, newRect, paint);

      if (!levelBeaten && !alreadyBeat) {
        paint.setColor(Color.GRAY);
        menuOverlayCan.drawText("Paused", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
      } else {
        paint.setColor(Color.GREEN);
        menuOverlayCan.drawText("Completed!", screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2, paint);
      }
      // Objects used, laser distance and combined score, colored by
      // comparison with the records

      paint.setTextSize(18 * toolbarRatio);
      if (curMirror + curPrism <= bestScores[0] + bestScores[1])
        paint.setColor(Color.rgb(34, 139, 34));
      else
        paint.setColor(Color.rgb(178, 34, 34));
      menuOverlayCan.drawText((curMirror + curPrism) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);

      if (laserDistance() <= bestScores[2])
        paint.setColor(Color.rgb(34, 139, 34));
      else
        paint.setColor(Color.rgb(178, 34, 34));
      menuOverlayCan.drawText(laserDistance() + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);

      if (curMirror + curPrism + laserDistance() <= bestScores[3])
        paint.setColor(Color.rgb(34, 139, 34));
      else
        paint.setColor(Color.rgb(178, 34, 34));
      menuOverlayCan.drawText((curMirror + curPrism + laserDistance()) + "", screenWidth * 3 / 4,
          menuOverlayTextStart + menuOverlayTextIncrement * 6, paint);

      // Draw items to compare this to
      paint.setColor(Color.GRAY);
      paint.setTextSize(15 * toolbarRatio);
      paint.setTextAlign(Paint.Align.RIGHT);
      menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio * 20, paint);
      menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint);
      menuOverlayCan.drawText("Record:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint);

      paint.setTextAlign(Paint.Align.CENTER);
      // Reset text color
      paint.setColor(Color.LTGRAY);
    }

    // Indication of Level number
    if (isFullVersion)
      menuOverlayCan.drawText("Sector " + levelSector + " - Level " + levelNumber, screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement
          * 2 - 30 * toolbarRatio, paint);
    else
      menuOverlayCan.drawText("Level " + levelNumPassed, screenWidth / 2, menuOverlayTextStart + menuOverlayTextIncrement * 2 - 30 * toolbarRatio,
          paint);

    // Text Size Reset

    paint.setTextSize(16 * toolbarRatio);
    // The second call wins, so label text is drawn at 18 * toolbarRatio.
    paint.setTextSize(18 * toolbarRatio);

    paint.setTextAlign(Paint.Align.RIGHT);
    menuOverlayCan.drawText("Objects Used:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 4, paint);
    menuOverlayCan.drawText("Laser DIstance:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 5, paint);
    menuOverlayCan.drawText("CombIned Score:", 11 * screenWidth / 16, menuOverlayTextStart + menuOverlayTextIncrement * 6, paint);

    paint.setTextAlign(Paint.Align.CENTER);
    menuOverlayCan.drawText((bestScores[0] + bestScores[1]) + "", screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 4 + toolbarRatio
        * 20, paint); // combined Object Count
    menuOverlayCan.drawText("" + bestScores[2], screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 5 + toolbarRatio * 20, paint); // Laser
                                                                                                                                                   // Distance
    menuOverlayCan.drawText("" + bestScores[3], screenWidth * 3 / 4, menuOverlayTextStart + menuOverlayTextIncrement * 6 + toolbarRatio * 20, paint); // Combined
                                                                                                                                                   // score

    // Sector completion check; nothing is drawn for it
    if (levelNumPassed != getResources().getInteger(R.integer.level_count) && levelNumber == 20
        && dbadapter.getBeatSectorLevels(levelSector - 1) >= 18) {
    }
  }
  
  
  /*
   * Flips the menu overlay and restarts its fade timer
   */
  public void toggleOverlay(){
    // Restarting the timer makes drawOverlay run the 500ms fade for the new state.
    menuOverlayStartup = System.currentTimeMillis();
    
    if (displayMenuOverlay) {
      displayMenuOverlay = false;
      // Closing the overlay clears levelBeaten, so the next open shows "Paused" unless alreadyBeat
      // is set.
      levelBeaten = false;
    } else {
      displayMenuOverlay = true;
      // Opening the menu overlay hides the tutorial overlay so the two are never shown together.
      displayTutorialOverlay = false;
    }
  }
  
  
  /**
   * Same as toggleOverlay() but sets the state directly; the timer restarts even if the value does
   * not change.
   */
  public void toggleOverlay(boolean desiredValue){
    menuOverlayStartup = System.currentTimeMillis();
    displayMenuOverlay = desiredValue;
    
    if (desiredValue){
      displayTutorialOverlay = false;
    }
    else {
      levelBeaten = false;
    }
  }
  

  public void toggleTutorialOverlay() {
    if (displayTutorialOverlay) {
      displayTutorialOverlay = false;
      return;
    } else {
      displayTutorialOverlay = true;
      return;
    }
  }

  /**
   * Follows a laser from its child object onward and reports whether the path reaches a switch of
   * the same color as startDoor and of the laser itself. Recursion ends on a null laser, a null
   * child, a prism with no inputs, or an object type not handled here.
   */
  private boolean tracedDoor(CollisionObject startDoor, LaserInstance curLaser) {

    boolean returnBoolean = false;
    if (curLaser != null) {
      Log.d("Refraction", CalcTools.colorMap(curLaser.color) + " TRACE DOOR LASER NOT NULL");
      if (curLaser.child != null) {
        Log.d("Refraction", CalcTools.colorMap(curLaser.color) + " TRACE DOOR LASER.CHILD NOT NULL");
        if (curLaser.child.type == 1) {// mirror
          Mirror hitMirror = (Mirror) curLaser.child;

          // Only the mirror's own incoming beam is passed through; a beam that hits the mirror
          // without being its laserIn ends the trace as false.
          if (hitMirror.laserIn == curLaser) {
            Log.d("Refraction", "tracedDoor got to Mirror check");
            returnBoolean = tracedDoor(startDoor, hitMirror.laserOut);
          }

        } else if (curLaser.child.type == 2) {// prism
          Prism hitPrism = (Prism) curLaser.child;
          Log.d("Refraction", "tracedDoor got to Prism check");
          // prism has 3 slots, need to decide what to do with the laser
          int inputNum = 0;
          for (int i = 0; i < 3; i++) {
            if (hitPrism.slotsCheck[i] == 1) {
              inputNum++;
            }
          }

          Log.d("Refraction", "Input count: " + inputNum);
          Log.d("Refraction", "if checks: " + !curLaser.parentPrisms.contains(hitPrism) + " " + !traceDoorPrisms.contains(hitPrism));

          // trace door prisms is an array containing the prisms that have already been traversed.. if they are not
          // included in the path, they should not be included in a future trace.

          if (inputNum == 0) {
            // A prism with no slot marked as input cannot pass light on, so the trace stops here.
            return false;
          } else if (inputNum == 2 && !traceDoorPrisms.contains(hitPrism) && !curLaser.parentPrisms.contains(hitPrism)) {
            // two inputs: follow the output slot
            traceDoorPrisms.add(hitPrism); // check only when entering this prism, so that the hits arent all counted
                                           // mult times
            for (int i = 0; i < 3; i++) {
              if (hitPrism.slotsCheck[i] == 2) {
                // If several slots were marked 2, only the last one's result would be kept.
                returnBoolean = tracedDoor(startDoor, hitPrism.slots[i]);
              }
            }
          } else if (!curLaser.parentPrisms.contains(hitPrism) && !traceDoorPrisms.contains(hitPrism)) {
            // Recorded before recursing so that the branches below do not re-enter this prism.
            traceDoorPrisms.add(hitPrism); // check only when entering this prism, so that the hits arent all counted
                                           // mult times
            Log.d("Refraction", "tracedDoor hit a valid prism");
            boolean fromLaserA = false;
            boolean fromLaserB = false;

            // follow the two slots other than the input one
            if (hitPrism.slotsCheck[0] == 1) {
              Log.d("Refraction", "tracedDoor got to Prism check slot 0 with a " + CalcTools.colorMap(curLaser.color) + " laser");
              fromLaserA = tracedDoor(startDoor, hitPrism.slots[1]);
              fromLaserB = tracedDoor(startDoor, hitPrism.slots[2]);
            } else if (hitPrism.slotsCheck[1] == 1) {
              Log.d("Refraction", "tracedDoor got to Prism check slot 1");
              fromLaserA = tracedDoor(startDoor, hitPrism.slots[0]);
              fromLaserB = tracedDoor(startDoor, hitPrism.slots[2]);
            } else if (hitPrism.slotsCheck[2] == 1) {
              Log.d("Refraction", "tracedDoor got to Prism check slot 2");
              fromLaserA = tracedDoor(startDoor, hitPrism.slots[0]);
              fromLaserB = tracedDoor(startDoor, hitPrism.slots[1]);
            }

            if (fromLaserA || fromLaserB) {
              returnBoolean = true;
            }

          }

        } else if (curLaser.child.type == 6) {// portal
          Portal parPortal = (Portal) curLaser.child;
          // output laser index comes from the opposite of the incoming angle, in 45 degree steps
          int lasNum = (int) ((curLaser.angle + 180.0) % 360.0) / 45;

          // Every portal other than the one that was hit is followed, and each result overwrites
          // returnBoolean, so only the last other portal in PortalArray decides the outcome.
          for (CollisionObject child : PortalArray) {
            if (child != parPortal) {
              Portal childPortal = (Portal) child;
              returnBoolean = tracedDoor(startDoor, childPortal.laser[lasNum]);
            }
          }

        } else if (curLaser.child.type == 4) { // switch
          Log.d("Refraction", "tracedDoor got to Switch check");
          Switch curSwitch = (Switch) curLaser.child;
          // startDoor is cast without a type check, so callers must pass a Door.
          Door compareDoor = (Door) startDoor;

          Log.d("Refraction", "startDoor: " + compareDoor.toString());
          Log.d("Refraction", "childSwitch: " + CalcTools.colorMap(curSwitch.color));

          // The switch must match both the door color and the color of the beam that reached it; a
          // beam changed in color by a prism does not open the door.
          if ((curSwitch.color == compareDoor.color) && (curSwitch.color == curLaser.color)) {
            returnBoolean = true;
            Log.d("Refraction", "tracedDoor got to Switch check and connected to the Door");
          } else
            returnBoolean = false;

        } else {
          returnBoolean = false;
          Log.d("Refraction", "Laser had child of type " + curLaser.child.type);
        }
      } else
        return false;
    }
    return returnBoolean;
  }
}
