/*
 * Timer callback whose state picks each tick's work: state 0 repaints the main canvas, and state 1
 * calls the map screen's update.
 */
import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    int state = 0;

    public final void run() {
        switch (this.state) {
            case 0:
                Hyperfactory.instance.canvas.repaint();
                break;
            case 1:
                Hyperfactory.instance.mapScreen.update();
                break;
        }
    }
}
