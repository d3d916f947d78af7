/*
 * Shows a palette of 512 colours as a grid of squares under four text lines, beside a swatch of an
 * original colour and a swatch of the colour now picked. The constructor sizes the grid once from
 * the canvas size. Paint walks every square, works out its colour from its place in the walk, and
 * records the colour of the square under the cursor. keyPressed moves that cursor with wrap-around
 * and repaints, so the selected colour getters only hold the new choice after a paint has run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ColourChooser extends Canvas {

    private Font mediumFont;
    private int mediumFontHeight;
    private int rows = 0;
    private int cols = 0;
    /**
     * Cursor column and row; paint compares them with each square's index, and keyPressed keeps
     * them in 0 to cols-1 and 0 to rows-1.
     */
    private int selectedSquareX = 8;    // Squares start at top left coords 0,0
    private int selectedSquareY = 8;
    /**
     * Colour of the square under the cursor, written only by paint, so it reflects the last drawn
     * frame.
     */
    private int selectedSquareRed = 0;
    private int selectedSquareGreen = 0;
    private int selectedSquareBlue = 0;
    private int squareWidth = 5;         // *all* squares the same
    private int squareHeight = 5;         // *all* squares the same
    /**
     * Read once when the object is built; the constructor then reduces height to the grid area.
     */
    private int width = getWidth();
    private int height = getHeight();
    public String item = "Stave colour";
    public int originalRed = 200;       // 0-255
    public int originalGreen = 100;
    public int originalBlue = 50;
    int xMargin = 0;
    int yMargin = 0;

    public ColourChooser() {

        mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        mediumFontHeight = mediumFont.getHeight();
        // From here on height means the space left under the four text lines and a one-pixel gap,
        // which is the area the grid must fit in.
        height = height - (4 * mediumFontHeight) - 1;

        // The longer side gets 32 squares and the shorter 16, giving 512 squares either way, the
        // same as the 8 by 8 by 8 colour steps that paint walks through.
        if (width > height) {
            cols = 32;
            rows = 16;
        } else {
            cols = 16;
            rows = 32;
        }

        // fit the grid of squares into the area below the four text lines, centred

        squareWidth = width / cols;
        // Integer division leaves spare pixels, and the margins split them evenly. Example: width
        // 240 and grid height 250 give 16 columns and 32 rows, squares 15 by 7, xMargin 0, and 26
        // spare pixel rows, so yMargin is the text height plus 1 plus 13.
        squareHeight = height / rows;

        xMargin = (width - (squareWidth * cols)) / 2;
        yMargin = (4 * mediumFontHeight) + 1 + (height - (squareHeight * rows)) / 2;

        System.out.println("ColourChooser...  width " + width + " and height = "+ height+
                " and cols  = " + cols + " and rows = " + rows + "...");

        System.out.println("squareWidth = " + squareWidth + " and squareHeight = " + squareHeight);

    }

    protected void paint(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.setColor(0, 0, 0);
        g.setFont(mediumFont);
        // draw the title 2 lines at top
        g.drawString(item, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Original", width / 4, mediumFontHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString("New", (width / 4) * 3, mediumFontHeight, Graphics.TOP | Graphics.HCENTER);

        g.drawString(String.valueOf(originalRed) + "," + String.valueOf(originalGreen) + "," + String.valueOf(originalBlue), width / 4, mediumFontHeight * 2, Graphics.TOP | Graphics.HCENTER);

        //draw a square with the original colour on left
        g.setColor(originalRed, originalGreen, originalBlue);
        // The left half of the fourth text line shows the original colour; the right half is
        // filled while the selected square is drawn.
        g.fillRect(1, mediumFontHeight * 3, width / 2 - 1, mediumFontHeight);

        // draw each of the squares...
        int drawRow = 0;
        int drawCol = 0;
        // Each channel takes the values 16, 48 and so on up to 240; red changes fastest, then
        // green, then blue.
        int drawRed = 16;
        int drawGreen = 16;
        int drawBlue = 16;



        for (drawRow = 0; drawRow < rows; drawRow++) {
            for (drawCol = 0; drawCol < cols; drawCol++) {

                g.setColor(drawRed, drawGreen, drawBlue);

                g.fillRect(xMargin + (drawCol * squareWidth), (drawRow * squareHeight) + yMargin, squareWidth, squareHeight);

                // now draw the outlined square if this is the place
                if (drawCol == selectedSquareX && drawRow == selectedSquareY) {

                    // The graphics colour is still this square's colour here, so this fills the
                    // New swatch with it.
                    g.fillRect(width / 2 + 1, mediumFontHeight * 3, width / 2 - 1, mediumFontHeight);

                    // Two nested dotted outlines, white and then black, keep the cursor visible on
                    // both light and dark squares.
                    g.setStrokeStyle(Graphics.DOTTED);
                    g.setColor(255, 255, 255);
                    g.drawRect(xMargin + (drawCol * squareWidth), (drawRow * squareHeight) + yMargin, squareWidth - 1, squareHeight - 1);
                    g.setColor(0, 0, 0);
                    g.drawRect(xMargin + (drawCol * squareWidth) + 1, (drawRow * squareHeight) + yMargin + 1, squareWidth - 3, squareHeight - 3);
                    g.setStrokeStyle(Graphics.SOLID);



                    g.drawString(String.valueOf(drawRed) + "," + String.valueOf(drawGreen) + "," + String.valueOf(drawBlue), (width / 4) * 3, mediumFontHeight * 2, Graphics.TOP | Graphics.HCENTER);

                    selectedSquareRed = drawRed;
                    selectedSquareGreen = drawGreen;
                    selectedSquareBlue = drawBlue;


                }




                // Stepping past 240 gives 272, which is above 256, so red wraps to 16 and carries
                // into green, and green likewise into blue. Blue steps once every 64 squares, so
                // the 512th square ends with blue at 240.
                drawRed = drawRed + 32;
                if (drawRed > 256) {
                    drawRed = 16;
                    drawGreen = drawGreen + 32;

                    if (drawGreen > 256) {
                        drawGreen = 16;
                        drawBlue = drawBlue + 32;
                    }
                }


            }
        }

    }

    public int getSelectedSquareRed() {
        return selectedSquareRed;

    }

    public int getSelectedSquareGreen() {
        return selectedSquareGreen;

    }

    public int getSelectedSquareBlue() {
        return selectedSquareBlue;

    }

    protected void keyPressed(int keyCode) {

        // Each direction accepts either of two key codes from the options canvas, and moving past
        // an edge wraps to the opposite edge.
        if ((keyCode == useful.theScore.optionsCanvas.keyCodes[3]) || (keyCode == useful.theScore.optionsCanvas.keyCodes[12])) {
            selectedSquareX--;
            if (selectedSquareX < 0) {
                selectedSquareX = cols - 1;
            }
        } else if ((keyCode == useful.theScore.optionsCanvas.keyCodes[3]) || (keyCode == useful.theScore.optionsCanvas.keyCodes[12])) {
            selectedSquareX--;
            if (selectedSquareX < 0) {
                selectedSquareX = cols - 1;
            }

        } else if ((keyCode == useful.theScore.optionsCanvas.keyCodes[5]) || (keyCode == useful.theScore.optionsCanvas.keyCodes[13])) {
            selectedSquareX++;
            if (selectedSquareX == cols) {
                selectedSquareX = 0;
            }

        } else if ((keyCode == useful.theScore.optionsCanvas.keyCodes[1]) || (keyCode == useful.theScore.optionsCanvas.keyCodes[14])) {
            selectedSquareY--;
            if (selectedSquareY < 0) {
                selectedSquareY = rows - 1;
            }

        } else if ((keyCode == useful.theScore.optionsCanvas.keyCodes[7]) || (keyCode == useful.theScore.optionsCanvas.keyCodes[15])) {
            selectedSquareY++;
            if (selectedSquareY == rows) {
                selectedSquareY = 0;
            }

        } else if ((keyCode == useful.theScore.optionsCanvas.keyCodes[3]) || (keyCode == useful.theScore.optionsCanvas.keyCodes[12])) {
        }
        // Repainting also refreshes the selected colour fields, because paint is the only place
        // that sets them.
        repaint();
    }
}
