/*
 * Runs one level of a top-down maze game on a full-screen canvas, where the player walks a large
 * map built from 128-pixel square tile images. Only a window of six tiles, two columns by three
 * rows, is kept loaded at a time. startGame sets the level's map size, start position, camera and
 * first tile window, and it must run before update or paint, because releaseResources sets tileIds
 * to null. Each timer tick calls update, which advances the clock, checks the goal box, takes a
 * collision-tested step, slides the tile window as the camera moves and then repaints. keyPressed
 * and keyReleased set the walking direction and switch between the pause, in-game menu, win and
 * score views that paint chooses from.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Canvas {

    Hyperfactory midlet;
    /**
     * While set, update skips all game logic and paint draws only the PAUSE bar; keyPressed
     * ignores every key except the one that toggles it.
     */
    private boolean paused;
    /**
     * Set by update once the goal is reached; after that, update freezes the game and paint shows
     * the score page, unless reachedGoal is still set.
     */
    private boolean showingScore;
    /**
     * True from finishing the level until the next fire press; while it is set, paint shows the
     * win image instead of the score page.
     */
    private boolean reachedGoal;
    private boolean started;
    private boolean menuOpen;
    private int submitChoice; // selection on the score screen, toggled with up/down
    /**
     * Walking frame, 0 to 3 while moving; frame 4 of each direction is the standing pose, chosen
     * through releaseDir.
     */
    private int animFrame;
    /**
     * Player position in map pixels; it is drawn at this value minus the camera and tested against
     * each level's goal box in update.
     */
    private int worldX;
    private int worldY;
    /**
     * Counts update calls while a direction is held; a step is taken on every second call, so the
     * speed is moveSpeed pixels per two ticks.
     */
    private int moveTicks;
    /**
     * 0 idle, 1 up, 2 down, 3 right, 4 left; set on key press and cleared on release.
     */
    private int moveDir;
    /**
     * Direction of the last released key, used by paint to pick the standing frame; 0 and 2 both
     * show the down pose.
     */
    private int releaseDir;
    /**
     * Map pixel shown at the screen's top-left corner; tiles, shadow and player are all drawn at
     * their map position minus this.
     */
    private int cameraX;
    private int cameraY;
    private int moveSpeed;
    /**
     * Shifted by each step; moving right wraps it down by 128 once it reaches 128, and moving left
     * wraps it up by 128 once it reaches 0 or less.
     */
    private int scrollX;
    private int scrollY;
    private int mapWidth;
    private int mapHeight;
    private int screenW;
    private int screenH;
    /**
     * Columns in the level's tile grid; turns a tile id of row*100+column into the array index
     * row*tilesPerRow+column.
     */
    private int tilesPerRow;
    /**
     * Highlighted row of the in-game menu, from 0 (Continue) to 3 (Quit Game); reset to 0 after
     * each choice.
     */
    private int menuSel;
    /**
     * Update calls since the clock last advanced; elapsedTime goes up by one on every 11th call.
     */
    private int frameTicks;
    /**
     * Clock shown as minutes and seconds; it is copied into finishTime and reset to 0 when the
     * level ends.
     */
    private int elapsedTime;
    int score;
    private int finishTime;
    /**
     * Minimap size in pixels, used to scale map coordinates down for the camera marker.
     */
    private int miniMapWidth;
    private int miniMapHeight;
    /**
     * Goal flag position on the minimap before paint applies its two-thirds scale.
     */
    private int flagX;
    private int flagY;
    Image[] digitImages = new Image[10]; // 0-9
    Image colonImage;
    /**
     * One slot for each tile of the level's grid; only tiles in the current window get loaded, and
     * tiles leaving the window are set back to null.
     */
    private Image[] tileImages;
    /**
     * This class never assigns these images, and paint draws them without a null check, so they
     * must be set before the map view is painted.
     */
    Image shadowImage;
    Image miniMapImage;
    Image markerImage;
    Image flagImage;
    private Image winImage;
    /**
     * Player hitbox for pixel-level tests against tile images; it is never assigned here, yet
     * update uses it as soon as the player moves.
     */
    Sprite collisionSprite;
    /**
     * Six tile ids forming a window two columns wide and three rows tall: slots 0, 2 and 4 are the
     * left column, slots 1, 3 and 5 the right column, with rows from top to bottom.
     */
    private int[] tileIds = new int[6];
    /**
     * Built on the first paint of the score page and dropped again by releaseResources.
     */
    private String[] scoreLines;
    private StringBuffer pathBuffer;

    /**
     * Binds to the midlet's shared instance and caches the screen size once, so screenW and
     * screenH do not follow later changes to the midlet's values.
     */
    public GameScreen() {
        this.midlet = Hyperfactory.instance;
        this.setFullScreenMode(true);
        this.moveSpeed = 4;
        this.screenW = this.midlet.screenWidth;
        this.screenH = this.midlet.screenHeight;
    }

    /**
     * Drops the level's images and buffers and resets the clock, score and menu before going back
     * to the main menu. tileIds and tileImages become null, so startGame has to run again before
     * the next update or paint.
     */
    final void releaseResources() {
        for (int i = 0; i < 10; i++) {
            this.digitImages[i] = null;
        }
        this.colonImage = null;
        this.winImage = null;
        this.pathBuffer = null;
        this.scoreLines = null;
        this.shadowImage = null;
        this.collisionSprite = null;
        this.tileImages = null;
        this.flagImage = null;
        this.markerImage = null;
        this.menuOpen = false;
        this.elapsedTime = 0;
        this.frameTicks = 0;
        this.score = 0;
        this.tileIds = null;
        // Requests a collection straight away, so the freed tile images are reclaimed before the
        // menu loads its own.
        System.gc();
    }

    /**
     * Resets all run state and sets up the selected level. The menu's New Game choice also calls
     * this, so it restarts the same level from its start position with a new, empty tile array.
     */
    public final void startGame() {
        this.pathBuffer = new StringBuffer("");
        this.started = false;
        this.menuOpen = false;
        this.elapsedTime = 0;
        this.frameTicks = 0;
        this.score = 0;
        this.paused = false;
        this.showingScore = false;
        this.reachedGoal = false;
        this.submitChoice = 0;
        this.moveDir = 0;
        this.animFrame = 0;

        // Each level sets its map size in pixels, which bounds walking, its tile grid shape, a
        // first tile window around the start point, its minimap geometry, and start positions for
        // the player and the camera that match one another.
        switch (this.midlet.canvas.selectedLevel) {
            case 0: {
                this.tileImages = new Image[121];
                this.mapWidth = 1328;
                this.mapHeight = 1312;
                // Level 0 check: the player starts at (462, 128), which is column 462/128 = 3 and
                // row 1, inside the window of columns 3 and 4 and rows 0 to 2; with cameraX 416
                // the player appears 46 pixels from the left edge.
                this.tileIds = new int[]{3, 4, 103, 104, 203, 204};
                this.miniMapWidth = 52;
                this.miniMapHeight = 51;
                this.flagX = 59;
                this.flagY = 32;
                this.worldX = 462;
                this.worldY = 128;
                this.cameraX = 416;
                this.cameraY = 43;
                this.scrollX = -50;
                this.scrollY = 0;
                this.tilesPerRow = 11;
                break;
            }
            case 1: {
                this.tileImages = new Image[80];
                this.mapWidth = 1172;
                this.mapHeight = 984;
                this.tileIds = new int[]{0, 1, 100, 101, 200, 201};
                this.miniMapWidth = 46;
                this.miniMapHeight = 38;
                this.flagX = 59;
                this.flagY = 32;
                this.worldX = 153;
                this.worldY = 138;
                this.cameraX = 100;
                this.cameraY = 60;
                this.scrollX = 53;
                this.scrollY = 10;
                this.tilesPerRow = 10;
                break;
            }
            case 2: {
                this.tileImages = new Image[126];
                this.mapWidth = 1722;
                this.mapHeight = 1098;
                this.tileIds = new int[]{302, 303, 402, 403, 502, 503};
                this.miniMapWidth = 67;
                this.miniMapHeight = 43;
                this.flagX = 80;
                this.flagY = 32;
                this.worldX = 365;
                this.worldY = 535;
                this.cameraX = 328;
                this.cameraY = 430;
                this.scrollX = -19;
                this.scrollY = 23;
                this.tilesPerRow = 14;
                break;
            }
            case 3: {
                this.tileImages = new Image[110];
                this.mapWidth = 1314;
                this.mapHeight = 1260;
                this.tileIds = new int[]{5, 6, 105, 106, 205, 206};
                this.miniMapWidth = 51;
                this.miniMapHeight = 49;
                this.flagX = 30;
                this.flagY = 43;
                this.worldX = 820;
                this.worldY = 157;
                this.cameraX = 768;
                this.cameraY = 80;
                this.scrollX = 52;
                this.scrollY = 29;
                this.tilesPerRow = 11;
                break;
            }
            case 4: {
                this.tileImages = new Image[117];
                this.mapWidth = 1154;
                this.mapHeight = 1614;
                this.tileIds = new int[]{100, 101, 200, 201, 300, 301};
                this.miniMapWidth = 46;
                this.miniMapHeight = 63;
                this.flagX = 53;
                this.flagY = 68;
                this.worldX = 185;
                this.worldY = 245;
                this.cameraX = 128;
                this.cameraY = 150;
                this.scrollX = 57;
                this.scrollY = -11;
                this.tilesPerRow = 9;
                break;
            }
        }

        // Preloads window tiles from /map<level>/map<index>.png and skips ids that tileIndex
        // rejects. A missing file leaves the slot null, and paint tries again for any null window
        // tile on every frame.
        int tileIndex = 0;
        int slotIndex = 0;
        while (slotIndex < this.tileIds.length) {
            if ((tileIndex = tileIndex(this.tileIds[slotIndex])) >= 0 && tileIndex < this.tileIds.length) {
                try {
                    this.tileImages[tileIndex] = Image.createImage(
                            new StringBuffer().append("/map").append(this.midlet.canvas.selectedLevel)
                                    .append("/map").append(tileIndex).append(".png").toString());
                } catch (IOException e) {
                }
            }
            ++slotIndex;
        }
    }

    private void drawBackground(Graphics g) {
        // paint() calls this after the map, so anything this image covers is drawn over the
        // tiles.
        g.drawImage(this.midlet.canvas.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws white label boxes along the bottom edge for the two soft keys; passing the literal ""
     * skips that side, and the label Continue gets a right-hand box 10 pixels wider.
     */
    public final void drawSoftKeys(Graphics g, int selected, String left, String right) {
        g.setColor(0xFFFFFF);
        this.midlet.normalFont.setStyle(0);

        if (left != "") {
            g.fillRect(1, this.midlet.screenHeight - 15 - 1, 40, 15);
            this.midlet.normalFont.drawString(g, left, 20, this.midlet.screenHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (right != "") {
            if (right == "Continue") {
                g.fillRect(this.midlet.screenWidth - 50, this.midlet.screenHeight - 15 - 1, 49, 15);
                this.midlet.normalFont.drawString(g, right, this.midlet.screenWidth - 25, this.midlet.screenHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.fillRect(this.midlet.screenWidth - 40, this.midlet.screenHeight - 15 - 1, 39, 15);
                this.midlet.normalFont.drawString(g, right, this.midlet.screenWidth - 20, this.midlet.screenHeight - 8, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Chooses one view in this order: the pause bar; then, if reachedGoal is clear, the score
     * page, the in-game menu or the map; otherwise the win image.
     */
    public final void paint(Graphics g) {
        // Nothing is cleared first, so the last frame stays visible around the bar.
        if (this.paused) {
            g.setColor(0x9E, 0x9E, 0x9E);
            g.fillRect(0, this.midlet.screenHeight / 2, 176, 20);
            this.midlet.selectedFont.setStyle(1);
            this.midlet.selectedFont.drawString(g, "PAUSE", this.midlet.screenWidth / 2,
                    this.midlet.screenHeight / 2 + 6, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        if (!this.reachedGoal) {
            int i;
            int tileIndex;
            if (this.showingScore) {
                // Built lazily, so these strings only take memory once a level has been finished.
                if (this.scoreLines == null) {
                    this.scoreLines = new String[]{
                        "Submit your score to ",
                        "compete with gamers",
                        "all around World.This",
                        "feature will depend",
                        "on carrier networks",
                        "and handset compatibility!",
                        ""
                    };
                }

                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
                this.drawBackground(g);

                this.midlet.selectedFont.setStyle(0);
                this.midlet.selectedFont.drawString(g, "Score:", 40, 22, Graphics.TOP | Graphics.HCENTER);
                this.midlet.selectedFont.drawString(g, String.valueOf(this.score), 80, 22, Graphics.TOP | Graphics.HCENTER);
                this.midlet.selectedFont.drawString(g, "Time:", 40, 35, Graphics.TOP | Graphics.HCENTER);
                this.midlet.selectedFont.drawString(g, String.valueOf(this.finishTime), 80, 35, Graphics.TOP | Graphics.HCENTER);

                this.midlet.normalFont.setStyle(0);
                i = 0;
                while (i < this.scoreLines.length) {
                    this.midlet.normalFont.drawString(g, this.scoreLines[i], 5, 47 + i * 11, Graphics.TOP | Graphics.LEFT);
                    ++i;
                }

                // The labels match the keys: star or -6 returns to the main menu, and pound or -7
                // opens the score form.
                this.drawSoftKeys(g, 0, "Menu", "Submit");
                return;
            }

            // Drawn without clearing, over the last map frame. Rows are 20 pixels tall and the
            // highlight moves by 20*menuSel, so menuSel 2 fills the Main Menu row starting at
            // screenH-80+41.
            if (this.menuOpen) {
                g.setColor(0);
                g.drawRect(0, this.screenH - 80, 100, 80);
                g.setColor(0x46, 0x46, 0x46);
                g.fillRect(1, this.screenH - 80 + 1, 99, 20);
                g.fillRect(1, this.screenH - 80 + 41, 99, 20);
                g.setColor(0x64, 0x64, 0x64);
                g.fillRect(1, this.screenH - 80 + 21, 99, 20);
                g.fillRect(1, this.screenH - 80 + 61, 99, 19);
                g.setColor(0x00, 0x99, 0x99);
                g.fillRect(1, this.screenH - 80 + 1 + 20 * this.menuSel, 99, 20);
                this.midlet.normalFont.setStyle(1);
                this.midlet.normalFont.drawString(g, "Continue", 18, this.screenH - 80 + 1 + 5, Graphics.TOP | Graphics.LEFT);
                this.midlet.normalFont.drawString(g, "New Game", 18, this.screenH - 80 + 21 + 5, Graphics.TOP | Graphics.LEFT);
                this.midlet.normalFont.drawString(g, "Main Menu", 18, this.screenH - 80 + 41 + 5, Graphics.TOP | Graphics.LEFT);
                this.midlet.normalFont.drawString(g, "Quit Game", 18, this.screenH - 80 + 61 + 5, Graphics.TOP | Graphics.LEFT);
                return;
            }

            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);

            i = 0;
            // Each window tile is loaded if it is still null, then drawn at its grid position
            // times 128 minus the camera. For level 0, id 104 gives index 4+11 = 15, which is
            // column 4, row 1, drawn at (512-cameraX, 128-cameraY).
            while (i < this.tileIds.length) {
                if ((tileIndex = this.tileIds[i] % 100 + this.tileIds[i] / 100 * this.tilesPerRow) >= 0
                        && tileIndex < this.tileImages.length) {
                    if (this.tileImages[tileIndex] == null) {
                        try {
                            this.pathBuffer.append("/map");
                            this.pathBuffer.append(this.midlet.canvas.selectedLevel);
                            this.pathBuffer.append("/map");
                            this.pathBuffer.append(tileIndex);
                            this.pathBuffer.append(".png");
                            this.pathBuffer.delete(1, this.pathBuffer.length() - 1);
                            this.tileImages[tileIndex] = Image.createImage(new StringBuffer().append("/map")
                                    .append(this.midlet.canvas.selectedLevel).append("/map")
                                    .append(tileIndex).append(".png").toString());
                        } catch (IOException e) {
                        }
                    }

                    if (this.tileImages[tileIndex] != null) {
                        g.drawImage(this.tileImages[tileIndex],
                                (tileIndex % this.tilesPerRow << 7) - this.cameraX,
                                (tileIndex / this.tilesPerRow << 7) - this.cameraY, Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 0, 0);
                    }
                }
                ++i;
            }

            // The shadow marks the player's map position; the body frame is drawn 26 pixels above
            // it.
            g.drawImage(this.shadowImage,
                    this.worldX - this.cameraX,
                    this.worldY - this.cameraY, Graphics.TOP | Graphics.LEFT);

            // While moving, the frame comes from animFrame; while idle (moveDir 0), frame 4 of the
            // last released direction is shown.
            switch (this.moveDir) {
                case 1: {
                    g.drawImage(this.midlet.canvas.upFrames[this.animFrame],
                            this.worldX - this.cameraX,
                            this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2: {
                    g.drawImage(this.midlet.canvas.downFrames[this.animFrame],
                            this.worldX - this.cameraX,
                            this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    g.drawImage(this.midlet.canvas.rightFrames[this.animFrame],
                            this.worldX - this.cameraX,
                            this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 4: {
                    g.drawImage(this.midlet.canvas.leftFrames[this.animFrame],
                            this.worldX - this.cameraX,
                            this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 0: {
                    switch (this.releaseDir) {
                        case 1: {
                            g.drawImage(this.midlet.canvas.upFrames[4],
                                    this.worldX - this.cameraX,
                                    this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 4: {
                            g.drawImage(this.midlet.canvas.leftFrames[4],
                                    this.worldX - this.cameraX,
                                    this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 3: {
                            g.drawImage(this.midlet.canvas.rightFrames[4],
                                    this.worldX - this.cameraX,
                                    this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 0:
                        case 2: {
                            g.drawImage(this.midlet.canvas.downFrames[4],
                                    this.worldX - this.cameraX,
                                    this.worldY - this.cameraY - 26, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            // The HUD is drawn last so it sits above the map: overlay image, minimap in the
            // top-right corner, goal flag, camera marker, then the clock.
            this.drawBackground(g);
            g.drawImage(this.miniMapImage, this.screenW - this.miniMapWidth, 0, Graphics.TOP | Graphics.LEFT);
            // Flag example for level 0: flagX 59 gives 118/3 = 39, so the flag sits 39 pixels into
            // the 52-pixel minimap.
            g.drawImage(this.flagImage,
                    this.screenW - this.miniMapWidth + (this.flagX << 1) / 3,
                    (this.flagY << 1) / 3, Graphics.TOP | Graphics.LEFT);
            // The camera position is scaled by minimap size over map size. At the level 0 start
            // this gives 416*52/1328 = 16 and 2+43*51/1312 = 3, so the marker is drawn at
            // (screenW-52-6+16, 3).
            g.drawImage(this.markerImage,
                    this.screenW - this.miniMapWidth - 6 + this.cameraX * this.miniMapWidth / this.mapWidth,
                    2 + this.cameraY * this.miniMapHeight / this.mapHeight, Graphics.TOP | Graphics.LEFT);

            // With elapsedTime 125, minutes is 2 and seconds is 5, drawn as 0 2 : 0 5 with the
            // digits 10 pixels apart.
            int minutes = this.elapsedTime / 60;
            int seconds = this.elapsedTime % 60;
            g.drawImage(this.digitImages[minutes / 10], 3, 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.digitImages[minutes % 10], 13, 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.colonImage, 23, 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.digitImages[seconds / 10], 29, 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.digitImages[seconds % 10], 39, 1, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Loaded and cached on the first winning frame; if the file is missing, nothing is drawn.
        // The offsets of 64 centre an image 128 pixels square.
        if (this.winImage == null) {
            try {
                this.winImage = Image.createImage("/go_win.png");
            } catch (IOException e) {
            }
        }

        if (this.winImage != null) {
            g.drawImage(this.winImage,
                    this.midlet.screenWidth / 2 - 64,
                    this.midlet.screenHeight / 2 - 64, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Every branch returns early while paused except the pound or -7 branch, so only the key that
     * set pause can clear it.
     */
    public final void keyPressed(int key) {
        // Each case pairs a game action with the key code of its digit.
        switch (this.getGameAction(key)) {
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                if (this.paused) {
                    return;
                }

                if (this.menuOpen) {
                    // Clamps at 0, so pressing up on Continue stays on Continue.
                    this.menuSel = --this.menuSel <= 0 ? 0 : this.menuSel;
                    return;
                }

                // On the map, up starts walking; because moveTicks is cleared, the first step
                // lands on the second update after the press.
                if (!this.showingScore) {
                    this.moveDir = 1;
                    this.moveTicks = 0;
                    return;
                }

                // On the score page, up only moves the selection from 1 back to 0.
                if (this.submitChoice == 1) {
                    this.submitChoice = 0;
                    return;
                }
                break;
            }
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                if (this.paused) {
                    return;
                }

                if (this.menuOpen) {
                    // Clamps at 3, the Quit Game row.
                    this.menuSel = ++this.menuSel >= 3 ? 3 : this.menuSel;
                    return;
                }

                if (!this.showingScore) {
                    this.moveDir = 2;
                    this.moveTicks = 0;
                    return;
                }

                if (this.submitChoice == 0) {
                    this.submitChoice = 1;
                    return;
                }
                break;
            }
            case Canvas.LEFT:
            case Canvas.KEY_NUM4: {
                if (this.paused || this.showingScore) {
                    return;
                }

                this.moveDir = 4;
                this.moveTicks = 0;
                // Left and right restart the walking cycle at frame 0, while up and down keep the
                // current frame.
                this.animFrame = 0;
                return;
            }
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6: {
                if (this.paused || this.showingScore) {
                    return;
                }

                this.moveDir = 3;
                this.moveTicks = 0;
                this.animFrame = 0;
                return;
            }
            case Canvas.FIRE:
            case Canvas.KEY_NUM5: {
                if (this.paused) {
                    return;
                }

                if (this.menuOpen) {
                    switch (this.menuSel) {
                        case 0:
                            this.menuOpen = false;
                            break;
                        case 1:
                            // Restarts the current level; startGame also closes the menu.
                            this.startGame();
                            break;
                        case 2:
                            // Leaves for the main menu: frees this level, reloads the menu
                            // canvas's images, resets its selection and screen state, sets
                            // gameTask.state to 0 and makes that canvas current.
                            this.releaseResources();
                            this.midlet.canvas.loadGameImages();
                            this.midlet.canvas.selectedItem = 0;
                            this.midlet.canvas.screenState = GameCanvas.ACT_MENU_PAGE;
                            this.midlet.gameTask.state = 0;
                            this.midlet.display.setCurrent(this.midlet.canvas);
                            break;
                        case 3:
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            break;
                    }
                    // Reset so the next time the menu opens, Continue is highlighted.
                    this.menuSel = 0;
                    return;
                }

                // update had already set showingScore when the goal was reached, so clearing
                // reachedGoal is what switches the view from the win image to the score page.
                if (this.reachedGoal) {
                    this.reachedGoal = false;
                    this.showingScore = true;
                    return;
                }
                break;
            }
            default: {
                switch (key) {
                    case -6:
                    case Canvas.KEY_STAR: {
                        if (this.paused) {
                            return;
                        }

                        // From the score page this key goes back to the main menu, the same way as
                        // the menu's Main Menu choice.
                        if (this.showingScore) {
                            this.releaseResources();
                            this.midlet.canvas.loadGameImages();
                            this.midlet.canvas.selectedItem = 0;
                            this.midlet.canvas.screenState = GameCanvas.ACT_MENU_PAGE;
                            this.midlet.gameTask.state = 0;
                            this.midlet.display.setCurrent(this.midlet.canvas);
                            return;
                        }

                        // Otherwise it opens the in-game menu. update does not check menuOpen, so
                        // the clock and any held left or right movement keep running behind it.
                        this.menuOpen = true;
                        return;
                    }
                    case -7:
                    case Canvas.KEY_POUND: {
                        // Submit shows the score form over the finished run, which stays held
                        // until the form's OK or Cancel frees it.
                        if (this.showingScore) {
                            this.midlet.display.setCurrent(this.midlet.scoreForm);
                            return;
                        }

                        this.paused = !this.paused;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stops walking and records which direction was released, so paint can show its standing
     * frame. It does not check paused, and releasing any direction key stops movement even while
     * another direction key is still held.
     */
    public final void keyReleased(int key) {
        switch (this.getGameAction(key)) {
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                if (this.showingScore) {
                    return;
                }

                this.releaseDir = 1;
                this.moveDir = 0;
                // update cycles animFrame from 0 to 3, so this normally puts it back to 0; any
                // value of 4 or more is pinned at 4.
                if (this.animFrame < 4) {
                    this.animFrame = 0;
                    return;
                }

                this.animFrame = 4;
                return;
            }
            case Canvas.LEFT:
            case Canvas.KEY_NUM4: {
                if (this.showingScore) {
                    return;
                }

                this.releaseDir = 4;
                this.moveDir = 0;
                if (this.animFrame < 4) {
                    this.animFrame = 0;
                    return;
                }

                this.animFrame = 4;
                return;
            }
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6: {
                if (this.showingScore) {
                    return;
                }

                this.releaseDir = 3;
                this.moveDir = 0;
                if (this.animFrame < 4) {
                    this.animFrame = 0;
                    return;
                }

                this.animFrame = 4;
                return;
            }
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                if (this.showingScore) {
                    return;
                }

                this.releaseDir = 2;
                this.moveDir = 0;
                if (this.animFrame < 4) {
                    this.animFrame = 0;
                    return;
                }

                this.animFrame = 4;
                return;
            }
        }
    }

    /**
     * Tests whether the player hitbox, moved by (dx, dy), overlaps an opaque pixel of the window
     * tile in the given slot. The hitbox sits 10 pixels right of and 4 pixels below the player
     * position, and the tile image is placed at its column and row times 128. A tile that is out
     * of range or not loaded never blocks, so an area whose image file is missing can be walked
     * through.
     */
    private boolean collidesAt(int dx, int dy, int slot) {
        int tileIndex = this.tileIds[slot] % 100 + this.tileIds[slot] / 100 * this.tilesPerRow;
        int pixelX = tileIndex % this.tilesPerRow << 7;
        int pixelY = tileIndex / this.tilesPerRow << 7;

        if (tileIndex >= 0 && tileIndex < this.tileImages.length) {
            if (this.tileImages[tileIndex] != null) {
                this.collisionSprite.setPosition(this.worldX + dx + 10, this.worldY + dy + 4);
                if (this.collisionSprite.collidesWith(this.tileImages[tileIndex], pixelX, pixelY, true)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * One game tick, called by the timer: advance the clock, check the level's goal box, score a
     * finished run, then move the player one step on every second tick. It repaints at the end
     * even when paused or on the score page, so those views stay drawn.
     */
    public final void update() {
        if (!this.paused && !this.showingScore) {
            ++this.frameTicks;
            // Ticks 1 to 10 only count; the 11th advances elapsedTime and restarts the count, so
            // one clock unit equals 11 updates.
            if (this.frameTicks > 10) {
                System.gc();
                ++this.elapsedTime;
                this.frameTicks = 0;
            }

            // Goal boxes in map pixels, one per level. The check runs before this tick's move, so
            // a step into the box is seen on the next tick.
            switch (this.midlet.canvas.selectedLevel) {
                case 0:
                    if (this.worldX >= 1100 && this.worldX <= 1140 && this.worldY >= 700) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 1:
                    if (this.worldX >= 1065 && this.worldY <= 610 && this.worldY >= 550) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 2:
                    if (this.worldX >= 1400 && this.worldY <= 580 && this.worldY >= 530) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 3:
                    if (this.worldX >= 450 && this.worldY <= 800 && this.worldY >= 750) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 4:
                    if (this.worldX >= 860 && this.worldY <= 1330 && this.worldY >= 1280) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 5:
                    if (this.worldX >= 840 && this.worldY <= 1030 && this.worldY >= 980) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 6:
                    if (this.worldX <= 300 && this.worldY <= 970 && this.worldY >= 920) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 7:
                    if (this.worldY >= 560 && this.worldX <= 1180 && this.worldX >= 1140) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 8:
                    if (this.worldX >= 860 && this.worldY <= 1330 && this.worldY >= 1280) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 9:
                    if (this.worldX <= 500 && this.worldY <= 750 && this.worldY >= 700) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 10:
                    if (this.worldY >= 830 && this.worldX <= 1120 && this.worldX >= 1070) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
                case 11:
                    if (this.worldY >= 640 && this.worldX <= 1170 && this.worldX >= 1120) {
                        this.reachedGoal = true;
                        break;
                    }
                    break;
            }

            if (this.reachedGoal) {
                this.showingScore = true;
            }

            // Runs only on the tick the goal is reached, because from the next tick the guard at
            // the top skips everything here.
            if (this.showingScore) {
                this.moveTicks = 0;
                this.animFrame = 0;
                this.finishTime = this.elapsedTime;
                this.elapsedTime = 0;

                // The score falls as finishTime rises, in bands: above 1200 it is a flat 50; 900
                // gives 50+450*300/1200 = 162; 400 gives 500+500*200/600 = 666; 200 gives
                // 1000+500*100/300 = 1166; 100 gives 1500+500*50/150 = 1666; 0 gives 2000. Integer
                // division truncates each bonus.
                if (this.finishTime > 1200) {
                    this.score = 50;
                } else if (this.finishTime > 600 && this.finishTime <= 1200) {
                    this.score = 50 + 450 * (1200 - this.finishTime) / 1200;
                } else if (this.finishTime <= 600 && this.finishTime > 300) {
                    this.score = 500 + 500 * (600 - this.finishTime) / 600;
                } else if (this.finishTime <= 300 && this.finishTime > 150) {
                    this.score = 1000 + 500 * (300 - this.finishTime) / 300;
                } else {
                    this.score = 1500 + 500 * (150 - this.finishTime) / 150;
                }
            }

            // On the finishing tick, moveTicks has just been cleared, so it only reaches 1 here
            // and no step is taken.
            switch (this.moveDir) {
                case 1: {
                    ++this.moveTicks;
                    // On every second tick, advance the walking frame through 0 to 3 and try one
                    // step of moveSpeed pixels.
                    if (this.moveTicks == 2) {
                        this.moveTicks = 0;
                        ++this.animFrame;
                        if (this.animFrame == 4) {
                            this.animFrame = 0;
                        }

                        // The step is taken only if the player is more than 10 pixels from the top
                        // and the moved hitbox touches none of the six window tiles. A single hit
                        // cancels the whole step, with no sliding along the wall.
                        if (this.worldY > 10 && !this.collidesAt(0, -this.moveSpeed, 2)
                                && !this.collidesAt(0, -this.moveSpeed, 3)
                                && !this.collidesAt(0, -this.moveSpeed, 0)
                                && !this.collidesAt(0, -this.moveSpeed, 1)
                                && !this.collidesAt(0, -this.moveSpeed, 4)
                                && !this.collidesAt(0, -this.moveSpeed, 5)) {
                            this.worldY -= this.moveSpeed;
                            // The camera follows only while the player is between a third of the
                            // screen height from the map's top and a third from its bottom; near
                            // those edges the player walks toward the screen border instead.
                            if (this.worldY >= this.midlet.screenHeight / 3
                                    && this.worldY < this.mapHeight - this.midlet.screenHeight / 3) {
                                this.cameraY -= this.moveSpeed;
                            }

                            this.scrollY -= this.moveSpeed;
                            // When the window's bottom row (slot 4) has scrolled below the screen,
                            // its two tiles are freed and every id drops by 100, moving the window
                            // up one row. For level 0, slot 4 holds id 203, which is row 2 at y
                            // 256, so the shift happens once 256-cameraY exceeds the screen
                            // height.
                            if ((this.tileIndex(this.tileIds[4]) / this.tilesPerRow << 7) - this.cameraY > this.midlet.screenHeight) {
                                this.clearTwoTiles(4, 5);
                                int i = 0;
                                while (i < this.tileIds.length) {
                                    this.tileIds[i] -= 100;
                                    ++i;
                                }
                            }

                            if (this.scrollY <= 0) {
                                this.scrollY += 128;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    ++this.moveTicks;
                    if (this.moveTicks == 2) {
                        this.moveTicks = 0;
                        ++this.animFrame;
                        if (this.animFrame == 4) {
                            this.animFrame = 0;
                        }

                        // Allowed while worldY is at most mapHeight-10; the same six slots are
                        // tested as for moving up, in a different order.
                        if (this.worldY <= this.mapHeight - 10 && !this.collidesAt(0, this.moveSpeed, 2)
                                && !this.collidesAt(0, this.moveSpeed, 3)
                                && !this.collidesAt(0, this.moveSpeed, 4)
                                && !this.collidesAt(0, this.moveSpeed, 5)
                                && !this.collidesAt(0, this.moveSpeed, 0)
                                && !this.collidesAt(0, this.moveSpeed, 1)) {
                            this.worldY += this.moveSpeed;
                            if (this.worldY >= this.midlet.screenHeight / 3
                                    && this.worldY < this.mapHeight - this.midlet.screenHeight / 3) {
                                this.cameraY += this.moveSpeed;
                            }

                            this.scrollY += this.moveSpeed;
                            // When the top row (slot 0) is more than 128 pixels above the screen,
                            // it is fully out of view, so its two tiles are freed and every id
                            // rises by 100. At the level 0 start, id 3 sits at y 0, so the shift
                            // comes once cameraY passes 128 and leaves ids 103, 104, 203, 204,
                            // 303, 304.
                            if ((this.tileIndex(this.tileIds[0]) / this.tilesPerRow << 7) - this.cameraY < -128) {
                                this.clearTwoTiles(0, 1);
                                int i = 0;
                                while (i < this.tileIds.length) {
                                    this.tileIds[i] += 100;
                                    ++i;
                                }
                            }

                            if (this.scrollY >= 128) {
                                this.scrollY -= 128;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    ++this.moveTicks;
                    if (this.moveTicks == 2) {
                        this.moveTicks = 0;
                        ++this.animFrame;
                        if (this.animFrame == 4) {
                            this.animFrame = 0;
                        }

                        if (this.worldX < this.mapWidth - 10 && !this.collidesAt(this.moveSpeed, 0, 2)
                                && !this.collidesAt(this.moveSpeed, 0, 3)
                                && !this.collidesAt(this.moveSpeed, 0, 0)
                                && !this.collidesAt(this.moveSpeed, 0, 1)
                                && !this.collidesAt(this.moveSpeed, 0, 4)
                                && !this.collidesAt(this.moveSpeed, 0, 5)) {
                            this.worldX += this.moveSpeed;
                            if (this.worldX >= this.midlet.screenWidth / 3
                                    && this.worldX < this.mapWidth - this.midlet.screenWidth / 3) {
                                this.cameraX += this.moveSpeed;
                            }

                            this.scrollX += this.moveSpeed;
                            // Once the left column (slot 2) lies more than 104 pixels left of the
                            // screen, slots 0, 2 and 4 are freed and every id gains 1. For level
                            // 0, id 103 is column 3 at x 384, so this fires when cameraX passes
                            // 488, giving ids 4, 5, 104, 105, 204, 205.
                            if ((this.tileIndex(this.tileIds[2]) % this.tilesPerRow << 7) - this.cameraX < -104) {
                                this.clearThreeTiles(0, 2, 4);
                                int i = 0;
                                while (i < this.tileIds.length) {
                                    this.tileIds[i]++;
                                    ++i;
                                }
                            }

                            if (this.scrollX >= 128) {
                                this.scrollX -= 128;
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    ++this.moveTicks;
                    if (this.moveTicks == 2) {
                        this.moveTicks = 0;
                        ++this.animFrame;
                        if (this.animFrame == 4) {
                            this.animFrame = 0;
                        }

                        if (this.worldX > 10 && !this.collidesAt(-this.moveSpeed, 0, 2)
                                && !this.collidesAt(-this.moveSpeed, 0, 3)
                                && !this.collidesAt(-this.moveSpeed, 0, 0)
                                && !this.collidesAt(-this.moveSpeed, 0, 1)
                                && !this.collidesAt(-this.moveSpeed, 0, 4)
                                && !this.collidesAt(-this.moveSpeed, 0, 5)) {
                            this.worldX -= this.moveSpeed;
                            if (this.worldX >= this.midlet.screenWidth / 3
                                    && this.worldX < this.mapWidth - this.midlet.screenWidth / 3) {
                                this.cameraX -= this.moveSpeed;
                            }

                            this.scrollX -= this.moveSpeed;
                            // Once the right column (slot 3) starts more than screenWidth-24
                            // pixels into the screen, slots 1, 3 and 5 are freed and every id
                            // loses 1, moving the window one column left.
                            if ((this.tileIndex(this.tileIds[3]) % this.tilesPerRow << 7) - this.cameraX > this.midlet.screenWidth - 24) {
                                this.clearThreeTiles(1, 3, 5);
                                int i = 0;
                                while (i < this.tileIds.length) {
                                    this.tileIds[i]--;
                                    ++i;
                                }
                            }

                            if (this.scrollX <= 0) {
                                this.scrollX += 128;
                            }
                        }
                    }
                    break;
                }
            }
        }

        this.repaint();
    }

    /**
     * Turns a row*100+column id into an index into tileImages, or returns -1000 when the id is
     * negative or its column is past the grid's last column; callers treat any negative result as
     * no tile. With tilesPerRow 11, id 205 gives 5+2*11 = 27, id 11 gives -1000 instead of
     * wrapping into the next row, and id -1 gives -1000.
     */
    private int tileIndex(int rawId) {
        if (rawId < 0) {
            return -1000;
        }
        if (rawId % 100 >= this.tilesPerRow) {
            return -1000;
        }
        return rawId % 100 + rawId / 100 * this.tilesPerRow;
    }

    /**
     * Frees the images of one window row (slots 0 and 1, or 4 and 5). It must be called before the
     * ids shift, while they still name the tiles that are leaving; paint reloads any such tile if
     * it comes back into the window.
     */
    private void clearTwoTiles(int slotA, int slotB) {
        int indexA;
        if ((indexA = this.tileIndex(this.tileIds[slotA])) >= 0 && indexA < this.tileImages.length) {
            this.tileImages[indexA] = null;
        }
        int indexB;
        if ((indexB = this.tileIndex(this.tileIds[slotB])) >= 0 && indexB < this.tileImages.length) {
            this.tileImages[indexB] = null;
        }
        System.gc();
    }

    /**
     * Column version of clearTwoTiles, for slots 0, 2 and 4 or slots 1, 3 and 5; it is likewise
     * called before the ids shift by one.
     */
    private void clearThreeTiles(int slotA, int slotB, int slotC) {
        int indexA;
        if ((indexA = this.tileIndex(this.tileIds[slotA])) >= 0 && indexA < this.tileImages.length) {
            this.tileImages[indexA] = null;
        }
        int indexB;
        if ((indexB = this.tileIndex(this.tileIds[slotB])) >= 0 && indexB < this.tileImages.length) {
            this.tileImages[indexB] = null;
        }
        int indexC;
        if ((indexC = this.tileIndex(this.tileIds[slotC])) >= 0 && indexC < this.tileImages.length) {
            this.tileImages[indexC] = null;
        }
        System.gc();
    }
}
