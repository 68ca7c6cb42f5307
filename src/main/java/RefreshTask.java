import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RefreshTask extends TimerTask {

    /**
     * 0 repaints the menu canvas and 1 drives the game screen's update loop.
     */
    int state = 0;

    public final void run() {
        GameCanvas canvas;
        switch (this.state) {
            case 0:
                ((Canvas)(canvas = Hyperfactory.instance.canvas)).repaint();
                break;
            case 1:
                Hyperfactory.instance.mapScreen.update();
                break;
        }
    }
}
