/*
 * Runs a dice-and-trade board game as a MIDP application: the constructor turns application
 * properties into server URLs, local place records and the two menus, and startApp shows a splash
 * alert before the main menu. commandAction handles every list selection and command, and hands
 * slow work to run() on a new worker thread after setting one mode flag. run() checks
 * loadingClothes, registering, loadingHighScore and sendingScore in that order, and otherwise
 * moves the player to targetPosition. The move path loads place data and images, applies the place
 * effects to the shared game record and passes the images to the board canvas. Trades, clothes
 * purchases and completed moves recompute the score as spirit times bank and call checkGameOver,
 * whose Send command starts the score upload.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * handle flow of the game
 */
public class Millionaire extends MIDlet implements CommandListener, Runnable {
    /**
     * game board canvas
     */
    public BoardCanvas board;
    /**
     * The saved game record: position (hits), bank, spirit, age, holdings, clothes level, lifeline
     * and final score. The constructor's load() result decides whether Continue is offered, and
     * Exit Game, pauseApp and destroyApp write it back.
     */
    private GameRecordStore recordStore = new GameRecordStore();
    /**
     * Details of the place the player is on. It is created in startApp and filled either by
     * loadPlace or by parseRecord; Trading, Shopping, Place Detail and the move effects all read
     * whatever the last load left in it.
     */
    private PlaceData placeData;
    /**
     * An empty userId means no registration yet, so the main menu shows Register instead of New
     * Game; the registration worker sets and saves it on success.
     */
    private UserStore userStore = new UserStore();
    /**
     * Holds the bytes of the last character image that loadImage downloaded, so a move without
     * loadCharacterFromUrl rebuilds the picture from storage instead of the network.
     */
    private CharacterStore characterStore = new CharacterStore();
    /**
     * Started when a New Game or Continue begins, and only while its connected flag is false.
     */
    private StartupPinger startupPinger = new StartupPinger();
    /**
     * commands for the screen
     */
    private Command menuCommand, exitCommand, tradeCommand, buyCommand, backCommand, cancelCommand, backToSendScoreCommand, registerCommand, backToInfoCommand, backToCharacterCommand, sendScoreCommand;
    /**
     * Gauge on the current wait screen. createWaitScreen replaces it each time, and workers step
     * it from 0 to 100 as they go.
     */
    private Gauge progressGauge;
    public Display display;
    /**
     * A single alert is reused for every message. Each branch changes its text and sometimes its
     * timeout, and the timeout last set stays for later messages. The splash image set in startApp
     * stays on it until a frame error clears it.
     */
    private Alert alert;
    /**
     * form is whichever info, trade, shop or result form was built last; registration errors
     * return to it, so it must still be the registration form while that worker runs. waitForm is
     * the latest wait screen, whose Cancel a worker removes once its network step starts.
     */
    private Form form, waitForm;
    /**
     * urls of the game
     */
    private String frameUrl, baseUrl, flashUrl, placeCode, characterCode, clothesCode, playUrl, scoreUrl, registerUrl, viewScoreUrl, version;
    /**
     * "Y" means places are fetched from the server and a frame image is drawn. Any other value
     * parses the local property records and loads no frame. The constructor overwrites this
     * default with the bgimage property.
     */
    private String backgroundImageMode = "N";
    /**
     * The newest worker. An older worker that finds it is no longer this thread stops at its next
     * check.
     */
    private Thread workerThread;
    /**
     * for place and character image
     */
    private Image frameImage, characterImage;
    /**
     * for place information
     */
    private Vector placeRecords = new Vector(21);
    /**
     * Set by the clothes worker and cleared as soon as the picture is appended to its form, so the
     * reference does not outlive the screen.
     */
    private Image clothesImage = null;
    /**
     * Both are implicit lists, so a pick arrives as List.SELECT_COMMAND; commandAction tells them
     * apart by inMenu, not by the displayable argument.
     */
    public List mainMenu, gameMenu;
    /**
     * Built fresh for each New Game. The selected index, 0 for Male and 1 for Female, becomes
     * recordStore.lifeline, which is then part of the character and clothes image URLs.
     */
    private List characterList;
    /**
     * working mode
     */
    private boolean loadingClothes = false, skipPlaceEffects = false, inMenu = true, cancelled = false,
        registering, loadingHighScore, loadCharacterFromUrl = false, sendingScore = false;
    /**
     * diceValue stays 0 until the first throw, which Place Detail uses to show the start text.
     * targetPosition is set just before each move worker starts and can exceed the place count
     * until run() wraps it.
     */
    private int diceValue = 0, targetPosition;
    /**
     * pesudo random number
     */
    private Random random = new Random();
    /**
     * input for trade and registration
     */
    private ChoiceGroup goodsChoice;
    /**
     * quantityField is rebuilt on each Trading screen, and the two registration fields on each
     * Registration screen; the worker and the Trade command read them after the user submits.
     */
    private TextField quantityField, userIdField, phoneField;
    /**
     * image size code taken from the board
     */
    public String frameSetId = "40";
    /**
     * While true, the next list selection is taken as the character choice. That test runs before
     * inMenu, because the character list is neither of the two menus.
     */
    private boolean choosingCharacter = false;

    /**
     * Millionaire ctrl
     */
    public Millionaire() {
        display = Display.getDisplay(this);
        // commandAction compares commands by identity, so the four Back commands lead to different
        // places. backCommand goes to the game menu. backToSendScoreCommand and backToInfoCommand
        // go to the main menu. backToCharacterCommand also clears choosingCharacter.
        menuCommand = new Command("Menu", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        backCommand = new Command("Back", Command.EXIT, 1);
        tradeCommand = new Command("Trade", Command.SCREEN, 1);
        buyCommand = new Command("Buy", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.SCREEN, 1);
        backToSendScoreCommand = new Command("Back", Command.SCREEN, 1);
        registerCommand = new Command("Register", Command.SCREEN, 1);
        backToInfoCommand = new Command("Back", Command.SCREEN, 1);
        backToCharacterCommand = new Command("Back", Command.EXIT, 1);
        sendScoreCommand = new Command("Send", Command.SCREEN, 1);
        // With Simulator=Y, each network helper gets limitedRead. The same test is repeated before
        // each network call in run().
        if (this.getAppProperty("Simulator").equals("Y")) {
            startupPinger.limitedRead = true;
        }
        //getAppProperty urls
        baseUrl = this.getAppProperty("URL");
        // Server endpoints are baseUrl plus a relative property value. flashUrl is used on its
        // own, because Image.createImage(String) loads it as a resource name.
        registerUrl = baseUrl + this.getAppProperty("register");
        flashUrl = this.getAppProperty("flash");
        playUrl = baseUrl + this.getAppProperty("play");
        scoreUrl = baseUrl + this.getAppProperty("score");
        viewScoreUrl = baseUrl + this.getAppProperty("viewscore");
        String viewMessageUrl = baseUrl + this.getAppProperty("viewmsg");
        version = this.getAppProperty("version");
        // Decides the place-loading mode for the whole session; the board is also told to show
        // images when it is "Y".
        backgroundImageMode = this.getAppProperty("bgimage");
        // These codes sit between the size code and the numeric id in image names. For example,
        // place 7 becomes baseUrl + frameSetId + placeCode + "07" + ".png".
        placeCode = this.getAppProperty("place");
        characterCode = this.getAppProperty("character");
        clothesCode = this.getAppProperty("clothes");
        // Reads properties p0 to p20 into placeRecords, one per board position, matching the capacity
        // of 21.
        for (int i = 0; i < 21; i++) {
            // The keys run "p0" to "p20", and parseRecord later reads elementAt(targetPosition),
            // so the place at position n comes from property pn.
            String index = "p" + i;
            placeRecords.addElement(this.getAppProperty(index));
        }
        // This text must match the "Continue" strings that commandAction and Exit Game look for,
        // because menu items are matched by their text.
        String continueCode = "Continue";
        boolean canContinue = recordStore.load();
        userStore.load();
        mainMenu = new List("Select", List.IMPLICIT);
        // Index 0 holds Register or New Game, and Continue, when present, sits at index 1.
        // Registration replaces index 0 and Exit Game inserts at index 1, both relying on this
        // layout.
        if (userStore.userId.equals("")) {
            mainMenu.append("Register", null);
        } else {
            mainMenu.append("New Game", null);
            if (canContinue) {
                mainMenu.append(continueCode, null);
            }
        }
        mainMenu.addCommand(exitCommand);
        mainMenu.setCommandListener(this);
        // The info items follow at positions that shift with Continue's presence, which is
        // harmless because selections are matched by text.
        mainMenu.append("About The Game", null);
        mainMenu.append("Instruction", null);
        mainMenu.append("About", null);
        mainMenu.append("High Score", null);
        // The order here is only for display; commandAction matches each entry by its text.
        gameMenu = new List("Main Menu", List.IMPLICIT);
        gameMenu.append("Throw Dice", null);
        gameMenu.append("Current Status", null);
        gameMenu.append("Place Detail", null);
        gameMenu.append("Trading", null);
        gameMenu.append("Shopping", null);
        gameMenu.append("Back to Image", null);
        gameMenu.append("Save Game", null);
        gameMenu.append("Exit Game", null);
        gameMenu.setCommandListener(this);
        // The canvas is given this midlet. Its size code becomes frameSetId, the prefix of every
        // downloaded image name, so a board with another size code asks for other files.
        board = new BoardCanvas(this);
        if (backgroundImageMode.equals("Y")) {
            board.showImage();
        }
        frameSetId = board.getSizeCode();
    }

    /**
     * started
     */
    public final void startApp() {
        // A fresh PlaceData is built on every startApp, so a resume after pauseApp starts from
        // empty place details and shows the splash again.
        placeData = new PlaceData();
        Image splashImage = null;
        try {
            // If the splash cannot be loaded, splashImage stays null and the alert shows only its
            // text.
            splashImage = Image.createImage(flashUrl);
        } catch (Exception e) {
            System.out.println("error flash image" + e);
        }
        alert = new Alert("Millionaire");
        alert.setString("Millionaire\n" + this.getAppProperty("email"));
        alert.setImage(splashImage);
        // After 2000 ms the alert gives way to the main menu, the second argument of setCurrent.
        alert.setTimeout(2000);
        display.setCurrent(alert, mainMenu);
    }


    /**
     * Worker body; each call does one job chosen by the mode flags, in the order loadingClothes,
     * registering, loadingHighScore, sendingScore, and otherwise a move. A job reports by
     * switching the display to a result form, the board or an alert, and never touches the wait
     * screen again after that.
     */
    public final void run() {
        System.gc();
        Runtime runtime = Runtime.getRuntime();
        Form mainForm;
        Thread current = null;
        // Kept so each check can compare this thread with workerThread and stop when a newer
        // worker has replaced it.
        current = Thread.currentThread();
        // cancelled is cleared with each new wait screen, before its worker starts; the Cancel
        // command sets it and each branch checks it at its sleep points, returning before it
        // touches the game record. A worker that a newer one has replaced returns there too.
        if (loadingClothes) {
            try {
                mainForm = new Form("Clothes");
                current.sleep(10);
                if (cancelled || current != workerThread) {
                    return;
                }
                try {
                    progressGauge.setValue(30);
                    current.sleep(10);
                    String clothesId;
                    // Pads single-digit levels to two characters, so clothesLevel 5 gives "05" and
                    // 12 stays "12". The picture name is then baseUrl + frameSetId + clothesCode +
                    // lifeline + "05" + ".png".
                    if (Integer.toString(placeData.clothesLevel).length() > 1) {
                        clothesId = Integer.toString(placeData.clothesLevel);
                    } else {
                        clothesId = "0" + Integer.toString(placeData.clothesLevel);
                    }
                    // loadingClothes is true here, so loadImage does not write these bytes into
                    // characterStore. An HTTP failure returns null instead of throwing, so the
                    // null test below covers it.
                    clothesImage = loadImage(baseUrl + frameSetId + clothesCode + recordStore.lifeline + clothesId.trim() + ".png");
                    progressGauge.setValue(70);
                    current.sleep(10);
                } catch (IOException e) {
                    System.out.println("IO error:" + e);
                } catch (Exception e) {
                    System.out.println("exception error:" + e);
                }
                if (cancelled || current != workerThread) {
                    return;
                }
                if (clothesImage != null) {
                    mainForm.append("Price: " + placeData.clothesPrice + "  Spirit: " + placeData.clothesSpirit);
                    mainForm.append(clothesImage);
                    clothesImage = null;
                    System.gc();
                    progressGauge.setValue(100);
                    current.sleep(10);
                    // Buy charges the prices held in placeData, and Back returns to the game menu.
                    mainForm.addCommand(buyCommand);
                    mainForm.addCommand(backCommand);
                    mainForm.setCommandListener(this);
                    display.setCurrent(mainForm);
                } else {
                    alert.setString("Images could not be loaded.");
                    display.setCurrent(alert, gameMenu);
                }
            } //try
            catch (OutOfMemoryError error) {
                alert.setString("out of memory." + error);
                display.setCurrent(alert, board);
            }
            catch (Exception ex) {
                alert.setString("Exception." + ex);
                display.setCurrent(alert, board);
            }
            return;
        } else if (registering) {
            // The flag is cleared before validation, so a rejected form does not make a later
            // worker rerun registration.
            registering = false;
            System.out.println("text:" + userIdField.getString().length());
            // Each failed test shows the alert over the existing form, keeping what was typed. The
            // ten-character upper limit comes from the TextField's maximum size rather than from a
            // check here.
            if (userIdField.getString().indexOf(" ") > 0) {
                alert.setString("User ID do not allow blank characters");
                display.setCurrent(alert, form);
            } else if (userIdField.getString().trim().length() < 3) {
                alert.setString("User ID must be between 3 - 10 characters");
                display.setCurrent(alert, form);
            } else if (phoneField.getString().trim().length() < 9) {
                alert.setString("Phone number must be more than 8 digit");
                display.setCurrent(alert, form);
            } else {
                try {
                    String result;
                    current.sleep(10);
                    progressGauge.setValue(30);
                    // The one-second pause is the window in which Cancel still takes effect; the
                    // check below returns to the main menu.
                    current.sleep(1000);
                    if (cancelled || current != workerThread) {
                        display.setCurrent(mainMenu);
                        return;
                    }
                    // From here the request is not interruptible, so the Cancel command is taken
                    // off the wait screen.
                    waitForm.removeCommand(cancelCommand);
                    HttpReader httpReader = new HttpReader();
                    if (this.getAppProperty("Simulator").equals("Y")) {
                        httpReader.limitedRead = true;
                    }
                    String referalCode = this.getAppProperty("referal");
                    result = httpReader.register(registerUrl, userIdField.getString(), phoneField.getString(), version, referalCode);
                    // Only the first character of the reply is tested: "1" means the ID is taken,
                    // "0" means success, and anything else is shown raw as a connection error. An
                    // empty reply makes substring throw, which lands in the Register Exception
                    // alert.
                    if (result.substring(0, 1).equals("1")) {
                        alert.setString("User ID already exit, please input another user id.");
                        display.setCurrent(alert, form);
                    } else if (result.substring(0, 1).equals("0")) {
                        userStore.userId = userIdField.getString().trim(); //write to ms
                        userStore.save();
                        alert.setString("Register Successfully");
                        // Index 0 held "Register", the only first item an unregistered user sees,
                        // so it becomes "New Game". Continue is not added, because no game exists
                        // yet for this user.
                        mainMenu.delete(0);
                        mainMenu.insert(0, "New Game", null);
                        display.setCurrent(alert, mainMenu);
                    } else {
                        alert.setString("Connection error, Please try again later. :[" + result + "]");
                        display.setCurrent(alert, form);
                    }
                } // try
                catch (OutOfMemoryError error) {
                    alert.setString("out of memory.");
                    display.setCurrent(alert, mainMenu);
                } // try
                catch (Exception ex) {
                    alert.setString("Register Exception." + ex);
                    display.setCurrent(alert, mainMenu);
                }
            }
        } else if (loadingHighScore) {
            try {
                ScoreClient scoreClient = new ScoreClient();
                if (this.getAppProperty("Simulator").equals("Y")) {
                    scoreClient.limitedRead = true;
                }
                progressGauge.setValue(50);
                // Cleared before the cancellation check, so a cancelled load is not repeated by
                // the next worker.
                loadingHighScore = false;
                current.sleep(1000);
                if (cancelled || current != workerThread) {
                    display.setCurrent(mainMenu);
                    return;
                }
                waitForm.removeCommand(cancelCommand);
                String result = scoreClient.fetchScore(viewScoreUrl);
                progressGauge.setValue(100);
                // The board canvas displays the raw reply from fetchScore; this branch does not
                // parse it.
                board.setScore(result);
                display.setCurrent(board);
                return;
            } // try
            catch (OutOfMemoryError error) {
                alert.setString("out of memory.");
                display.setCurrent(alert, mainMenu);
            } // try
            catch (Exception ex) {
                alert.setString("Top Score Exception." + ex);
                display.setCurrent(alert, mainMenu);
            }
        } else if (sendingScore) {
            String message = "";
            try {
                ScoreClient scoreClient = new ScoreClient();
                if (this.getAppProperty("Simulator").equals("Y")) {
                    scoreClient.limitedRead = true;
                }
                progressGauge.setValue(30);
                // The flag is cleared before the cancel check. A cancelled send returns here
                // without deleting the saved game.
                sendingScore = false;
                if (cancelled || current != workerThread) {
                    return;
                }
                current.sleep(1000);
                waitForm.removeCommand(cancelCommand);
                // finalScore was stored by checkGameOver when the game ended; bank and spirit are
                // the values at that moment.
                scoreClient.submitScore(scoreUrl, userStore.userId, recordStore.bank, recordStore.spirit, recordStore.finalScore);
                message = "Score send completed";
            } //try
            catch (Exception ex) {
                message = "Send Score Exception." + ex;
            }
            progressGauge.setValue(70);
            // Whether the send succeeded or failed, the saved game is removed. The result text
            // then goes on a form whose Back leads to the main menu.
            recordStore.deleteStore();
            form = new Form("Send Score");
            form.addCommand(backToSendScoreCommand);
            form.setCommandListener(this);
            form.append(message);
            progressGauge.setValue(100);
            display.setCurrent(form);
            return;
        } else {
            try {
                if (this.getAppProperty("Simulator").equals("Y")) {
                    placeData.limitedRead = true;
                }
                // Set only when the target wraps, and it gates the bank cap and the age increment
                // below.
                boolean moved = false;
                // The demo version forces placeCount to 2, so any target above 2 wraps back.
                if (version.equals("0")) {
                    placeData.placeCount = 2;
                }
                // placeCount still holds the value from the previous place load here. A target past
                // it wraps back and counts as a move round, e.g. placeCount 20, hits 18 and dice 5
                // give 23, stored as 3 with moved set.
                if (targetPosition > placeData.placeCount) {
                    targetPosition = targetPosition - placeData.placeCount;
                    moved = true;
                }
                // Half a second in which Cancel can still stop the move before any network or
                // parsing work.
                current.sleep(500);
                if (cancelled || current != workerThread) {
                    return;
                }
                waitForm.removeCommand(cancelCommand);
                try {
                    String result1 = null;
                    // Both loaders return "" on success or an error text, tested below. In local
                    // mode, targetPosition indexes the 21 property records directly.
                    if (backgroundImageMode.equals("Y")) {
                        result1 = placeData.loadPlace(targetPosition, playUrl, userStore.userId);
                    } else {
                        result1 = placeData.parseRecord((String)placeRecords.elementAt(targetPosition));
                    }
                    // A title starting with "-1" or "-2" means the user ID was refused and play
                    // returns to the main menu; an empty or one-letter title is neither.
                    if (placeData.title.startsWith("-1")) {
                        alert.setTimeout(5000);
                        alert.setString("User ID forbiden.");
                        inMenu = true;
                        display.setCurrent(alert, mainMenu);
                        return;
                    } else if (placeData.title.startsWith("-2")) {
                        alert.setTimeout(5000);
                        alert.setString("Invalid user ID.");
                        inMenu = true;
                        display.setCurrent(alert, mainMenu);
                        return;
                    } else if (!result1.equals("")) {
                        alert.setString("Error getting destination detail. Please try again later." + result1);
                        display.setCurrent(alert, gameMenu);
                        return;
                    }
                } //try
                catch (OutOfMemoryError error) {
                    alert.setString("get place info out of memory.");
                    display.setCurrent(alert, board);
                    return;
                } catch (Exception ex) {
                    alert.setString("Play Thread get place info Exception." + ex);
                    System.out.println("er:" + ex);
                    display.setCurrent(alert, board);
                    return;
                }
                // Past this point, place data is loaded and valid; one more cancellation check
                // runs before the images.
                progressGauge.setValue(20);
                current.sleep(100);
                if (cancelled || current != workerThread) {
                    return;
                }
                try {
                    String cityId;
                    if (backgroundImageMode.equals("Y")) {
                        // Same two-digit padding as for clothes: position 7 gives "07". Only the
                        // server mode loads a frame. Otherwise board.setImages gets whatever
                        // frameImage holds, which is null after a completed redraw.
                        if (Integer.toString(targetPosition).length() > 1) {
                            cityId = Integer.toString(targetPosition);
                        } else {
                            cityId = "0" + Integer.toString(targetPosition);
                        }
                        frameUrl = baseUrl + frameSetId + placeCode + cityId + ".png";
                        frameImage = loadImage(frameUrl);
                    }
                    progressGauge.setValue(40);
                    current.sleep(100);
                    String charId;
                    // recordStore.level follows the last clothes bought, so level 3 selects the
                    // character picture ending in "03" and the outfit shows on the board.
                    if (Integer.toString(recordStore.level).length() > 1) {
                        charId = Integer.toString(recordStore.level);
                    } else {
                        charId = "0" + Integer.toString(recordStore.level);
                    }
                    // Downloads are used after New Game and after buying clothes. loadImage caches
                    // the bytes in characterStore only when the URL contains "/c" and
                    // loadingClothes is false. If loadImage throws, the flag stays set, so the
                    // next move downloads again.
                    if (loadCharacterFromUrl) {
                        characterImage = loadImage(baseUrl + frameSetId + characterCode + recordStore.lifeline + charId + ".png");
                        loadCharacterFromUrl = false;
                    } else {
                        // The stored bytes from the last download. If none were saved, the failure
                        // falls to the catch below with the "Error getting Images" alert.
                        byte[] record = characterStore.load();
                        characterImage = Image.createImage(record, 0, record.length);
                    }
                    System.out.println("after char image:" + runtime.freeMemory() + " " + Thread.activeCount());
                    progressGauge.setValue(60);
                    current.sleep(100);
                } catch (IOException e) {
                    alert.setString("IO Error getting Images." + e);
                    display.setCurrent(alert, gameMenu);
                    System.out.println("io error:" + e);
                } catch (Exception ex) {
                    alert.setString("Error getting Images." + ex);
                    display.setCurrent(alert, gameMenu);
                    System.out.println("get image exception error:" + ex);
                }
                // skipPlaceEffects is set for Continue and Back to Image, so those runs only redraw
                // and do not charge the place effects a second time.
                if (!skipPlaceEffects) {
                    if (moved) {
                        // On a wrap only: the bank is capped at 9999999 and age goes up by one.
                        // checkGameOver ends the game once it exceeds 50.
                        if (recordStore.bank > 9999999) {
                            recordStore.bank = 9999999;
                        }
                        recordStore.age++;
                    }
                    // Place effects: moneySpent is taken from the bank and weather from spirit. Then
                    // fate P adds fateAmount to the bank, L subtracts it, H adds it to spirit and S
                    // subtracts it. E.g. bank 1000, moneySpent 50 and fate L with 200
                    // points leave 750.
                    recordStore.hits = targetPosition;
                    recordStore.bank -= placeData.moneySpent;
                    recordStore.spirit -= placeData.weather;
                    if (placeData.fate.equals("P")) {
                        recordStore.bank += placeData.fateAmount;
                    } else if (placeData.fate.equals("L")) {
                        recordStore.bank -= placeData.fateAmount;
                    } else if (placeData.fate.equals("H")) {
                        recordStore.spirit += placeData.fateAmount;
                    } else if (placeData.fate.equals("S")) {
                        recordStore.spirit -= placeData.fateAmount;
                    }
                    // Recomputed only when effects were applied; a redraw keeps the stored points.
                    recordStore.points = computeScore();
                }
                // The board gets dice, position and message before the images, so its next paint
                // shows the new place.
                board.diceValue = diceValue;
                board.position = recordStore.hits;
                board.message = placeData.message;
                progressGauge.setValue(80);
                current.sleep(100);
                // Only a redraw with a character image reaches checkGameOver; without one, this
                // move's effects are not tested for game over until the next trade, purchase or
                // move.
                if (characterImage != null) {
                    String res = "";
                    try {
                        // setImages returns "" on success or an error text, which is shown over
                        // the board.
                        res = board.setImages(frameImage, characterImage);
                        // The images now belong to the board, so these references are dropped and
                        // a collection is requested to free memory for the next load.
                        frameImage = null;
                        characterImage = null;
                        System.gc();
                    } catch (OutOfMemoryError error) {
                        alert.setImage(null);
                        alert.setString("play thread show frame out of memory.");
                        display.setCurrent(alert, board);
                    } catch (Exception ex) {
                        alert.setImage(null);
                        alert.setString("Play Thread show frame Exception." + ex);
                        display.setCurrent(alert, board);
                    }
                    if (!res.equals("")) {
                        alert.setString("error frame:" + res);
                        alert.setTimeout(5000);
                        display.setCurrent(alert, board);
                    }
                    progressGauge.setValue(100);
                    current.sleep(100);
                    // The board is shown first; checkGameOver may then replace it with the
                    // end-of-game form.
                    display.setCurrent(board);
                    checkGameOver();
                } else {
                    alert.setString("Images could not be loaded.");
                    display.setCurrent(alert, board);
                }
            } // try
            catch (OutOfMemoryError error) {
                alert.setString("out of memory.");
                display.setCurrent(alert, board);
            } // try
            catch (Exception ex) {
                alert.setString("Play Thread Exception." + ex);
                display.setCurrent(alert, board);
            }
        }
    }

    /**
     * Image to load
     *
     * @param fileToGet resource path or http url of the image
     * @throws IOException exception
     * @return Image object
     */
    private Image loadImage(String fileToGet) throws IOException {
        if (fileToGet.startsWith("/")) {
            return Image.createImage(fileToGet);
        } else if (fileToGet.startsWith("http:")) {
            HttpConnection conn = null;
            DataInputStream in = null;
            byte[] result = null;
            try {
                int rc;
                // The connection is assigned inside the test, so the finally block can still close
                // it when the status is not 200.
                if ((rc=(conn = (HttpConnection)Connector.open(fileToGet)).getResponseCode()) != HttpConnection.HTTP_OK) {
                    System.out.println("create http image err. code:"+rc);
                    throw new IOException("HTTP Response Code = " + rc);
                }
                // The whole body is read into one array sized from Content-Length. A response that
                // gives no length (getLength returns -1) or a zero length is refused, not read in
                // chunks.
                int contentLength = (int)(conn.getLength());
                String contentType = conn.getType();
                if (contentLength <= 0) {
                    System.out.println("Image length missing");
                    throw new IOException("Content length is missing");
                }
                in = conn.openDataInputStream();
                result = new byte[contentLength];
                // readFully blocks until exactly contentLength bytes arrive, or throws if the
                // stream ends early.
                in.readFully(result);
                Image img = Image.createImage(result, 0, contentLength);
                // Only non-clothes downloads whose URL contains "/c" are cached for the next move
                // that rebuilds the character from storage.
                if (!loadingClothes && (fileToGet.indexOf("/c") != -1)) {
                    characterStore.save(result);
                }
                return img;
            } catch (Exception e) {
                System.out.println("http image error " + e);
                result = null;
            } finally {
                // The stream is closed before the connection, on both the success and the failure
                // paths.
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            return null;
        } else {
            throw new IOException("Unsupported media");
        }
    }

    /**
     * ui event listener.
     *
     * @param command input event
     * @param displayable the command target
     */
    public final void commandAction(Command command, Displayable displayable) {
        System.gc();
        Runtime runtime = Runtime.getRuntime();
        if (command == exitCommand) {
            // destroyApp saves under the same rule as pauseApp before the midlet ends.
            destroyApp(false);
            notifyDestroyed();
            return;
        } else if (command == List.SELECT_COMMAND) {
            if (choosingCharacter) {
                choosingCharacter = false;
                loadCharacterFromUrl = true;
                loadingClothes = false;
                inMenu = false;
                // The record is reset before the chosen lifeline is stored, and targetPosition
                // takes the reset position. The first worker therefore loads the starting place
                // without a dice move and downloads the character image.
                recordStore.reset();
                recordStore.lifeline = characterList.getSelectedIndex();
                targetPosition = recordStore.hits;
                display.setCurrent(createWaitScreen("New Game"));
                // Started here and in Continue, and only while its connected flag is false.
                if (!startupPinger.connected) {
                    startupPinger.start();
                }
                progressGauge.setValue(5);
                // Replacing workerThread makes any older worker stop at its next check.
                workerThread = new Thread(this);
                workerThread.start();
            } else if (inMenu) {
                if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Instruction")) {
                    String infoMessage = "1. Select 'new game' to begin and to choose character.\n"
                        + "2. Throw dice to begin the game.\n"
                        + "3. The dice will also decide which place/city you will be going to.\n"
                        + "4. Select menu key to go to the game menu.\n"
                        + "5. Choose 'Current status' to view current status including money in-bank, spirit index, points, and quantity of merchandise.\n"
                        + "6. Select 'Place detail' to view the detail information about the place/city that you are currently at, including the place title, money spent and the local weather which will affect your spirit.\n"
                        + "7. Select 'Trading' to buy or sell merchandise.\n"
                        + "8. Select 'Shopping' to buy new clothes to increase your spirit index.";
                    form = new Form("Instruction");
                    form.append(infoMessage);
                    form.addCommand(backToInfoCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                } else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("About The Game")) {
                    String qualifier = "";
                    String aboutMessage = "Millionaire is a dynamic single player role playing game.\n"
                        + "Player will go around the world to trade and shop.\n\n"
                        + "There are 20 places/cities in each round. You travel from one city to another by throwing the dice.\n\n"
                        + "The goal is to earn 100,000,000 points within 30 rounds. Points are calculated by money in-bank multiplied by the spirit index.\n\n"
                        + "You earn money by trading (selling and buying merchandise) while traveling between different cities.\n\n"
                        + "You may also choose to buy new clothing to cheer up, and thus enhance the spirit index.\n\n"
                        + "You will be stranded (journey abruptly ended) If the spirit index or money in-bank becomes 0 or less.\n\n"
                        + "Your journey ends when you reach the age of 50 (30 rounds).\n\n"
                        + "NOTE: This game utilizes GPRS or 3G, depending on your device set-up. You are responsible for all the network charges.";
                    if (version.equals("0")) {
                        qualifier = "\n\nDemo version only has limited place and dice will always get one.";
                        aboutMessage = aboutMessage + qualifier;
                    }
                    form = new Form("About The Game");
                    form.append(aboutMessage);
                    form.addCommand(backToInfoCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                } else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("About")) {
                    String aboutMessage = "Millionaire version " + version + " \n" + this.getAppProperty("email");
                    if (!userStore.userId.equals("")) {
                        aboutMessage = aboutMessage + "\nRegistered to :" + userStore.userId;
                    }
                    if (version.equals("0")) {
                        aboutMessage = aboutMessage + "\nDemo version";
                    }
                    form = new Form("About");
                    form.append(aboutMessage);
                    form.addCommand(backToInfoCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                } else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("High Score")) {
                    // loadingClothes is tested first in run(), so it is cleared to let the high
                    // score branch be reached.
                    loadingClothes = false;
                    loadingHighScore = true;
                    display.setCurrent(createWaitScreen("Loading High Score"));
                    workerThread = new Thread(this);
                    workerThread.start();
                } else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Register")) {
                    if (userStore.userId.equals("")) {
                        form = new Form("Registration");
                        // The field sizes cap input at 10 characters for the ID and 15 digits for
                        // the phone number.
                        userIdField = new TextField("*User ID:", "", 10, TextField.ANY);
                        phoneField = new TextField("*Mobile Phone No:", "", 15, TextField.NUMERIC);
                        form.append(userIdField);
                        form.append(phoneField);
                        form.addCommand(registerCommand);
                        form.addCommand(backToInfoCommand);
                        form.setCommandListener(this);
                        display.setCurrent(form);
                    } else {
                        alert.setString("User already registered");
                        alert.setTimeout(5000);
                        display.setCurrent(alert, mainMenu);
                    }
                } else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("New Game")) { //new game
                    // The next selection arrives while choosingCharacter is true and is handled by
                    // the first branch above.
                    choosingCharacter = true;
                    characterList = new List("Choose Character", List.IMPLICIT);
                    characterList.append("Male", null);
                    characterList.append("Female", null);
                    characterList.addCommand(backToCharacterCommand);
                    characterList.setCommandListener(this);
                    display.setCurrent(characterList);
                } else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("Continue")) { //continue game not start
                    // Continue reloads the saved position with skipPlaceEffects set, so the place
                    // effects are not charged again.
                    loadingClothes = false;
                    skipPlaceEffects = true;
                    inMenu = false;
                    targetPosition = recordStore.hits;
                    display.setCurrent(createWaitScreen("Continue"));
                    if (!startupPinger.connected) {
                        startupPinger.start();
                    }
                    progressGauge.setValue(5);
                    workerThread = new Thread(this);
                    workerThread.start();
                }
            } //in menu
            else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Throw Dice")) { //throw dice
                loadingClothes = false;
                skipPlaceEffects = false;
                // The unsigned shift clears the sign bit, so the remainder is 0 to 10 and the
                // throw is 2 to 12. For example, a shifted value of 25 gives 25 % 11 = 3 and a
                // throw of 5. The demo version always throws 1.
                diceValue = (random.nextInt() >>> 1) % 11 + 2;
                if (version.equals("0")) {
                    diceValue = 1;
                }
                // The sum can pass the place count; run() wraps it and applies the round effects.
                targetPosition = recordStore.hits + diceValue;
                display.setCurrent(createWaitScreen("Dice=" + diceValue));
                // Allows one clothes purchase at the place about to be reached.
                recordStore.clothesBought = 0;
                workerThread = new Thread(this);
                workerThread.start();
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Current Status")) { //index status
                form = new Form("Index status");
                String scoreMessage = "Point: " + recordStore.points +
                    "\nMoney in bank: " + recordStore.bank +
                    "\nSpirit: " + recordStore.spirit +
                    "\nAge: " + recordStore.age +
                    "\nGold: " + recordStore.gold +
                    "\nSoybean: " + recordStore.soybean +
                    "\nOil: " + recordStore.oil;
                form.append(scoreMessage);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Place Detail")) { //place detail
                form = new Form("Place Detail");
                String fateMessage;
                String weather = "good";
                // A place with a fate, seen before any throw, gets the start text. Otherwise a
                // fate place shows its effect and amount, and an ordinary place shows spending and
                // weather.
                if (!placeData.fate.equals("") & diceValue == 0) {
                    form.append("Start. Please throw dice to proceed.");
                } else if (!placeData.fate.equals("")) {
                    if (placeData.fate.equals("P")) {
                        weather = "Profit money ";
                    } else if (placeData.fate.equals("L")) {
                        weather = "Lost money ";
                    } else if (placeData.fate.equals("H")) {
                        weather = "Spirit increase ";
                    } else if (placeData.fate.equals("S")) {
                        weather = "Spirit decrease ";
                    }
                    fateMessage = "Fate: " + placeData.title + "\n" + weather + placeData.fateAmount;
                    form.append(fateMessage);
                } else {
                    // Weather values 1 and 2 get labels; any other value reads "good". run()
                    // subtracts the same value from spirit.
                    if (placeData.weather == 1) {
                        weather = "rain (spirit -1)";
                    } else if (placeData.weather == 2) {
                        weather = "bad (spirit -2)";
                    }
                    fateMessage = "Name: " + placeData.title +
                        "\nMoney Spend: " + placeData.moneySpent +
                        "\nWheather: " + weather;
                    form.append(fateMessage);
                }
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Trading")) { //trade item
                // When all three prices are 0, the place has no market.
                if (placeData.goldPrice == 0 &&
                    placeData.soybeanPrice == 0 && placeData.oilPrice == 0) {
                    alert.setString("No stock to trade at this place");
                    alert.setTimeout(3000);
                    display.setCurrent(alert, gameMenu);
                } else {
                    String[] goods = { "Buy Gold. Price:" + placeData.goldPrice,
                        "Buy Soybean. Price:" + placeData.soybeanPrice,
                        "Buy Oil. Price:" + placeData.oilPrice,
                        "Sell Gold. Price:" + placeData.goldPrice,
                        "Sell Soybean. Price:" + placeData.soybeanPrice,
                        "Sell Oil. Price:" + placeData.oilPrice};
                    goodsChoice = new ChoiceGroup("Choose good to trade", Choice.EXCLUSIVE, goods, null);
                    // Three numeric characters keep a single trade at 999 units or fewer.
                    quantityField = new TextField("Quantity", "", 3, TextField.NUMERIC);
                    form = new Form("Trade");
                    form.append(goodsChoice);
                    form.append(quantityField);
                    form.addCommand(backCommand);
                    form.addCommand(tradeCommand);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                }
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Shopping")) { //buy clothes
                // A clothesLevel of 0 means the place sells no clothes.
                if (placeData.clothesLevel == 0) {
                    alert.setString("No luxury clothes to buy at this place.");
                    alert.setTimeout(3000);
                    display.setCurrent(alert, gameMenu);
                } else if (recordStore.clothesBought == 1) {
                    alert.setString("Clothes already bought.");
                    alert.setTimeout(3000);
                    display.setCurrent(alert, gameMenu);
                } else {
                    loadingClothes = true;
                    display.setCurrent(createWaitScreen("Loading Clothes"));
                    workerThread = new Thread(this);
                    workerThread.start();
                }
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Save Game")) { //save game
                if (!version.equals("0")) {
                    recordStore.save();
                    alert.setTimeout(3000);
                    alert.setString("Game Saved");
                } else {
                    alert.setTimeout(5000);
                    alert.setString("Game can not be saved in trial version");
                }
                display.setCurrent(alert, gameMenu);
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Exit Game")) { //exit game
                // As in pauseApp and destroyApp, the demo version and a game still at position 0
                // are not saved.
                if (version.equals("0") || recordStore.hits == 0) {
                    //not save.
                } else {
                    recordStore.save();
                }
                // Continue is added back at index 1 only when it is missing and load() reports a
                // saved game.
                if (!mainMenu.getString(1).equals("Continue") && recordStore.load()) {
                    mainMenu.insert(1, "Continue", null);
                }
                inMenu = true;
                display.setCurrent(mainMenu);
            } else if (gameMenu.getString(gameMenu.getSelectedIndex()).equals("Back to Image")) { //back to img
                // With no purchase, the board still holds the current picture. After a purchase, a
                // worker redraws it with the new outfit and skips place effects.
                if (recordStore.clothesBought == 0) {
                    display.setCurrent(board);
                } else {
                    loadingClothes = false;
                    skipPlaceEffects = true;
                    display.setCurrent(createWaitScreen("Loading Image"));
                    workerThread = new Thread(this);
                    workerThread.start();
                }
            }
        } //menu
        else if (command == tradeCommand) { //trade
            // An empty or zero quantity is refused before applyTrade parses it.
            if (quantityField.getString().length() == 0 || Integer.parseInt(quantityField.getString().trim()) == 0) {
                alert.setString("Please input quantity.");
                alert.setTimeout(3000);
                display.setCurrent(alert, form);
            } else {
                int good = goodsChoice.getSelectedIndex();
                // The trade result is shown on its own form, and the score and game over test use
                // the updated bank.
                String result = applyTrade(good, quantityField.getString());
                recordStore.points = computeScore();
                form = new Form("Trade");
                form.append(result);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                checkGameOver();
            }
        } else if (command == buyCommand) { //buy clothes
            // The price must be below the bank, so a price equal to the bank is refused; for
            // example, price 500 with bank 500 fails.
            if (placeData.clothesPrice >= recordStore.bank) {
                alert.setString("Not Enough money to buy luxury clothes");
                alert.setTimeout(3000);
                display.setCurrent(alert, gameMenu);
            } else {
                recordStore.bank = recordStore.bank - placeData.clothesPrice;
                // Spirit rises only when the level changes, so buying the level already worn costs
                // money without a spirit gain. The cap keeps 95 + 10 at 99.
                if (recordStore.level != placeData.clothesLevel) {
                    recordStore.spirit = recordStore.spirit + placeData.clothesSpirit;
                    if (recordStore.spirit > 99) {
                        recordStore.spirit = 99;
                    }
                }
                recordStore.level = placeData.clothesLevel;
                // clothesBought = 1 blocks a second purchase until the next Throw Dice resets it, and
                // makes Back to Image reload the picture. loadCharacterFromUrl below makes that
                // reload download the new outfit.
                recordStore.clothesBought = 1;
                recordStore.points = computeScore();
                String result = "Bought clothes for " + placeData.clothesPrice + " money. Spirit become " + recordStore.spirit + ".";
                form = new Form("Shop");
                form.append(result);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                loadingClothes = false;
                loadCharacterFromUrl = true;
                checkGameOver();
            }
        } else if (command == backCommand) { //back gmm
            display.setCurrent(gameMenu);
        } else if (command == menuCommand) {
            display.setCurrent(gameMenu);
        } else if (command == cancelCommand) {
            // The game menu is shown at once. The registration and high score workers switch to
            // the main menu when they see the flag, and the others just return.
            cancelled = true;
            display.setCurrent(gameMenu);
        } else if (command == backToSendScoreCommand) {
            display.setCurrent(mainMenu);
        } else if (command == registerCommand) {
            // The worker validates the fields and reports back on form, which is still the
            // Registration form here.
            registering = true;
            display.setCurrent(createWaitScreen("Register"));
            workerThread = new Thread(this);
            workerThread.start();
        } else if (command == backToInfoCommand) {
            inMenu = true;
            display.setCurrent(mainMenu);
        } else if (command == backToCharacterCommand) {
            choosingCharacter = false;
            inMenu = true;
            display.setCurrent(mainMenu);
        } else if (command == sendScoreCommand) {
            // Clearing loadingClothes lets run() reach the sending branch, and inMenu sends the
            // next selection to the main menu.
            loadCharacterFromUrl = false;
            loadingClothes = false;
            inMenu = true;
            sendingScore = true;
            display.setCurrent(createWaitScreen("Sending Score"));
            progressGauge.setValue(5);
            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    /**
     * pause application
     */
    public final void pauseApp() {
        if (version.equals("0") || recordStore.hits == 0) {
            //not save.
        } else {
            recordStore.save();
        }
    }

    /**
     * destroy application
     *
     * @param arg0 unused param
     */
    public final void destroyApp(boolean arg0) {
        if (version.equals("0") || recordStore.hits == 0) {
            //not save.
        } else {
            recordStore.save();
        }
    }

    /**
     * show progress message
     *
     * @param title the string to display
     * @return the screen created
     */
    public final Screen createWaitScreen(String title) {
        // Each call builds a new form and gauge and replaces waitForm and progressGauge, so the
        // worker updates the screen shown last. Its Cancel is not pressed yet.
        cancelled = false;
        waitForm = new Form(title);
        waitForm.addCommand(cancelCommand);
        waitForm.setCommandListener(this);
        // Non-interactive, with range 0 to 100 starting at 0; workers set absolute values rather
        // than increments.
        progressGauge = new Gauge("Please wait...\n" + title, false, 100, 0);
        waitForm.append(progressGauge);
        return waitForm;
    }

    /**
     * do trade
     *
     * @param tradeOption 0=buygold 1=buysoybean 2=buyoil 3 sellgold 4 sellsoybean 5 selloil
     * @param q the quantity text
     * @return the string to display
     */
    private String applyTrade(int tradeOption, String q) {
        // Option numbers follow the order of the goods list in the Trading screen. Prices are
        // goldPrice, soybeanPrice and oilPrice. Buying needs enough bank and keeps
        // each holding at or below 999; selling needs enough stock and caps the bank at 9999999.
        // E.g. with 990 gold held, buying 20 is refused with room for 9. A refused trade returns a
        // message and changes nothing.
        int totalAmount = 0;
        // The caller has already rejected an empty or zero quantity; the value is used as is for
        // both cost and stock.
        int quantity = Integer.parseInt(q);
        if (tradeOption == 0) { //buy gold
            totalAmount = placeData.goldPrice * quantity;
            if (totalAmount > recordStore.bank) {
                return "Not enough fund. You need " + totalAmount + " money. You only have " + recordStore.bank + " money.";
            } else if (recordStore.gold + quantity > 999) {
                return "No room for this quantity:" + quantity + ",you only can buy " + (999 - recordStore.gold);
            } else {
                recordStore.bank = recordStore.bank - totalAmount;
                recordStore.gold = recordStore.gold + quantity;
                if (recordStore.gold > 999) {
                    recordStore.gold = 999;
                }
                return quantity + " golds bought for amount " + totalAmount + " money.";
            }
        } else if (tradeOption == 1) { //buy soybean
            totalAmount = placeData.soybeanPrice * quantity;
            if (totalAmount > recordStore.bank) {
                return "Not enough fund. You need " + totalAmount + " money. You only have " + recordStore.bank + " money.";
            } else if (recordStore.soybean + quantity > 999) {
                return "No room for this quantity:" + quantity + ",you only can buy " + (999 - recordStore.soybean);
            } else {
                recordStore.bank = recordStore.bank - totalAmount;
                recordStore.soybean = recordStore.soybean + quantity;
                if (recordStore.soybean > 999) {
                    recordStore.soybean = 999;
                }
                return quantity + " Soybeans bought for amount " + totalAmount + " money.";
            }
        } else if (tradeOption == 2) { //buy oil
            totalAmount = placeData.oilPrice * quantity;
            if (totalAmount > recordStore.bank) {
                return "Not enough fund. You need " + totalAmount + " money. You only have " + recordStore.bank + " money.";
            } else if (recordStore.oil + quantity > 999) {
                return "No room for this quantity:" + quantity + ",you only can buy " + (999 - recordStore.oil);
            } else {
                recordStore.bank = recordStore.bank - totalAmount;
                recordStore.oil = recordStore.oil + quantity;
                if (recordStore.oil > 999) {
                    recordStore.oil = 999;
                }
                return quantity + " barrel oil bought for amount " + totalAmount + " money.";
            }
        } else if (tradeOption == 3) { //sell gold
            // Selling checks only the stock held; any price, including 0, is accepted.
            if (quantity > recordStore.gold) {
                return "Not enough gold to sell. You only have " + recordStore.gold + " gold.";
            } else {
                totalAmount = placeData.goldPrice * quantity;
                recordStore.bank = recordStore.bank + totalAmount;
                if (recordStore.bank > 9999999) {
                    recordStore.bank = 9999999;
                }
                recordStore.gold = recordStore.gold - quantity;
                return quantity + " golds sold for amount " + totalAmount + " money.";
            }
        } else if (tradeOption == 4) { //sell soybean
            if (quantity > recordStore.soybean) {
                return "Not enough Soybean to sell. You only have " + recordStore.soybean + " Soybeans.";
            } else {
                totalAmount = placeData.soybeanPrice * quantity;
                recordStore.bank = recordStore.bank + totalAmount;
                if (recordStore.bank > 9999999) {
                    recordStore.bank = 9999999;
                }
                recordStore.soybean = recordStore.soybean - quantity;
                return quantity + " Soybeans sold for amount " + totalAmount + " money.";
            }
        } else if (tradeOption == 5) { //sell oil
            if (quantity > recordStore.oil) {
                return "Not enough oil to sell. You only have " + recordStore.oil + " oil.";
            } else {
                totalAmount = placeData.oilPrice * quantity;
                recordStore.bank = recordStore.bank + totalAmount;
                if (recordStore.bank > 9999999) {
                    recordStore.bank = 9999999;
                }
                recordStore.oil = recordStore.oil - quantity;
                return quantity + " barrel oil sold for amount " + totalAmount + " money.";
            }
        }
        // Reached only for an option outside 0 to 5, with no change to the record.
        return "invalid option.";
    }

    /**
     * compute score
     *
     * @return the computed score
     */
    private int computeScore() {
        // Example: spirit 50 and bank 2000000 give 100000000, which is not yet above the winning
        // threshold.
        return recordStore.spirit * recordStore.bank;
    }

    /**
     * check game over
     */
    private void checkGameOver() {
        // Called after trades, purchases and completed moves; it does nothing unless one of the
        // end conditions holds.
        String gameOverMessage = null;
        int points = computeScore();
        // Example: points 2000000 with age 40 give 2000000 * 50 / 40 = 2500000. The product is
        // taken in long, as winning points above 100000000 times 50 overflow int.
        int finalScore = (int) ((long) points * 50 / recordStore.age);
        // Tests run in priority order: spirit at or below 0, then bank below 0, then points over
        // 100000000, then age past 50. The first match picks the title and message.
        if (points > 100000000 || recordStore.spirit <= 0 || recordStore.bank < 0 || recordStore.age > 50) {
            if (recordStore.spirit <= 0) {
                gameOverMessage = "You are too sad. Game Over.";
                form = new Form("YOU LOSE.");
            } else if (recordStore.bank < 0) {
                gameOverMessage = "You are broke. Game Over";
                form = new Form("YOU LOSE.");
            } else if (points > 100000000) {
                gameOverMessage = "Congratulation. You are a millionaire. The lesson is you must buy low and sell high, be pesistance and have fun all the time, then you will be a real millionaire very soon.";
                form = new Form("YOU WIN.");
            } else {
                gameOverMessage = "You are retired with age 50 without being rich. Score:" + points;
                form = new Form("YOU LOSE.");
            }
            // recordStore.points is the stored value, which each caller updates before this runs,
            // while the title test uses points computed here.
            gameOverMessage = gameOverMessage + "\nPoint: " + recordStore.points +
                "\nMoney: " + recordStore.bank +
                "\nSpirit: " + recordStore.spirit;
            gameOverMessage = gameOverMessage + "\nScore: (point X 50 / age) = " + finalScore;
            // finalScore keeps this score; the Send command submits it from run().
            recordStore.finalScore = finalScore;
            // The game is over, so the next list selection is handled as a main menu choice.
            inMenu = true;
            form.append(gameOverMessage);
            // Send starts the worker that submits finalScore and then deletes the saved game.
            form.addCommand(sendScoreCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
    }
}
