/*
 * Draws a full-screen game board: a thread started in the constructor asks for a repaint every two
 * seconds, and paint shows either a five-row score table or the board view. setImages works out
 * positions that paint reuses, and showImage must run before setImages for the picture to be
 * centred by its real size. The public fields position, diceValue and message are read on every
 * board paint, and keyPressed hands the midlet's display back to a menu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardCanvas extends FullCanvas implements
		Runnable {

	/**
	 * Blank mutable image the size of the screen, created once and drawn first under the board
	 * view.
	 */
	private Image baseImage;

	private Image pictureImage;

	private Image overlayImage;

	private int iX;

	private int iY;

	private int iWidth;

	private int iHeight;

	private int ovlX;

	private int ovlY;

	private int ovlWidth;

	private int ovlHeight;

	public int diceValue;

	public int position;

	public String message;

	public boolean imageReady = false;

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public Thread thread;

	private boolean running = true;

	/**
	 * Switches between 0 and 1 on each board paint to choose the overlay's x offset.
	 */
	private int cout = 0;

	public Millionaire midlet;

	public String scoreText = "";

	public boolean showScore = false;

	public BoardCanvas(Millionaire midlet) {
		super();
		this.midlet = midlet;
		baseImage = Image.createImage(getWidth(), getHeight());
		// The thread starts here, so repaints begin before any image is set; until imageReady is
		// true, paint shows the grey message screen.
		thread = new Thread(this); // start Thread;
		thread.start();

	}

	public final void run() {
		// Loops while running is true, asking for a repaint every 2000 ms.
		while (running) {
			repaint();
			try {
				Thread.sleep(2000);
				Thread.yield();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Marks the picture image as ready to be drawn.
	 */

	public final void showImage() {

		imageReady = true;

	}

	public final String getSizeCode() {
		String sizeCode;
		// Width buckets: below 100 gives "30", 100 to 129 gives "40", anything wider gives "60"; a
		// 128-pixel-wide screen yields "40".
		if (getWidth() < 100)
			sizeCode = "30";
		else if (getWidth() < 130)
			sizeCode = "40";
		else
			sizeCode = "60";
		return sizeCode;
	}

	public final void keyPressed(int keyCode) {
		// Key code -6 while the score table shows clears score mode and returns to the main menu;
		// otherwise -6 goes to the game menu, and all other keys are ignored.
		if (showScore && keyCode == -6) {
			showScore = false;
			midlet.display.setCurrent(midlet.mainMenu);
			return;
		}
		if (keyCode == -6) {
			midlet.display.setCurrent(midlet.gameMenu);
			return;
		}
	}

	/**
	 * To calculate and set positions of base, place and overlay images.
	 * 
	 * @return String
	 */

	public final String setImages(Image placeImage, Image overlayImage) {

		this.pictureImage = placeImage;
		this.overlayImage = overlayImage;
		iWidth = 0;
		iHeight = 0;
		try {

			// The picture size counts only after showImage; otherwise width and height stay 0 and
			// the picture's corner sits at the screen centre. On a 128x128 screen, a 100x60
			// picture gives iX 14 and iY 34.
			if (imageReady && placeImage != null) {

				iWidth = placeImage.getWidth();
				iHeight = placeImage.getHeight();
			}
			// - Picture image positions, if no image, its position is middle
			iX = (getWidth() - iWidth) / 2;
			iY = (getHeight() - iHeight) / 2;

			// - Overlay image width height
			if (overlayImage != null) {
				ovlWidth = overlayImage.getWidth();
				ovlHeight = overlayImage.getHeight();
			} else {
				ovlWidth = 0;
				ovlHeight = 0;
			}
			// Anchors the overlay to the bottom-right corner; with no overlay, both offsets equal
			// the screen size.
			ovlX = getWidth() - ovlWidth;
			ovlY = getHeight() - ovlHeight;
		} catch (Exception e) {
			return ("display image error :" + e);
		}
		return ("");
		// end of try catch
	} // end of setImages

	public final void setScore(String out) {
		System.out.println("setScore");
		this.scoreText = out;
		// The next paint draws the score table instead of the board.
		showScore = true;
	}

	public final void paint(Graphics g) {

		if (showScore) {
			g.setColor(0, 0, 255);
			g.fillRect(0,0,getWidth(),getHeight());
			g.setColor(255,255,255);
			g.setFont(font);
			g.drawString("User ID", 1, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("Score", 82, 10, Graphics.TOP | Graphics.LEFT);
			g.setColor(255,0,0);
			// scoreText is read in ten-character columns: each row pairs an id column with a
			// trimmed score column, so five rows need 100 characters, and a shorter text makes
			// substring throw.
			g.drawString(scoreText.substring(0,10), 1, 30, Graphics.TOP | Graphics.LEFT);
			g.drawString(scoreText.substring(10,20).trim(), 82, 30, Graphics.TOP | Graphics.LEFT);
			g.setColor(0,255,0);
			g.drawString(scoreText.substring(20,30), 1, 45, Graphics.TOP | Graphics.LEFT);
			g.drawString(scoreText.substring(30,40).trim(), 82, 45, Graphics.TOP | Graphics.LEFT);
			g.setColor(255,255,0);
			g.drawString(scoreText.substring(40,50), 1, 60, Graphics.TOP | Graphics.LEFT);
			g.drawString(scoreText.substring(50,60).trim(), 82, 60, Graphics.TOP | Graphics.LEFT);
			g.setColor(0,255,255);
			g.drawString(scoreText.substring(60,70), 1, 75, Graphics.TOP | Graphics.LEFT);
			g.drawString(scoreText.substring(70,80).trim(), 82, 75, Graphics.TOP | Graphics.LEFT);
			g.setColor(250,180,0);
			g.drawString(scoreText.substring(80,90), 1, 90, Graphics.TOP | Graphics.LEFT);
			g.drawString(scoreText.substring(90,100).trim(), 82, 90, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.drawImage(baseImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (imageReady) {
			g.drawImage(pictureImage, iX, iY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(150, 150, 150);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0, 250, 0);
			g.setFont(font);
			g.drawString(message, 2, getHeight() / 2 - 5, Graphics.TOP
					| Graphics.LEFT);

		}

		// overlay image shifts by 10 pixels on every repaint
		if (overlayImage != null) {
			// Successive draws shift the overlay 10 pixels left and back again, once per repaint.
			if (cout == 1) {
				g.drawImage(overlayImage, ovlX, ovlY, Graphics.TOP
						| Graphics.LEFT);
				cout = 0;
			} else {
				g.drawImage(overlayImage, ovlX - 10, ovlY, Graphics.TOP
						| Graphics.LEFT);
				cout = 1;
			}
		}
		// Status bar over the top 10 pixels, drawn last so it covers any image beneath it.
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), 10);
		g.setColor(255, 0, 255);
		g.setFont(font);

		g.drawString("Pos:" + position, 1, 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("Dice:" + diceValue, getWidth() - 7, 1, Graphics.TOP
				| Graphics.RIGHT);
	}

}
