/*
 * Draws a three by three soft keypad under a header and maps nine configured keys onto it, with a
 * mode field deciding what each key does. In standard mode the keys toggle shift and the single or
 * multi select state on the score's sdc, or switch into marker mode or into cut, copy or paste
 * slot selection. In marker mode they store the current bar in one of nine markers or jump to it.
 * In the clipboard modes they call the clipboard with that slot number. drawStandard is the entry
 * point: it resets the mode, sets the header height and records the bar that SET stores.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyPadCanvas extends Canvas {

    /**
     * Bar stored into a marker by SET; only drawStandard sets it.
     */
    private int barNumber = 1;
    /**
     * True makes a marker key store the current bar, false makes it jump to the marker; it is
     * toggled by the key at index 11, only in marker mode.
     */
    private boolean markerModeSet = false;
    private int mode = 0;    // 0 = standard
    // 1 = marker
    // 2, 3, 4 = cut, copy, paste slot selection
    private int topLine = 0;
    /**
     * Fixed when the object is built; paint and the layout use these values throughout.
     */
    private int width = getWidth();
    private int height = getHeight();
    /**
     * Set in paint before they are used, so cell positions follow the current topLine.
     */
    private int keyHeight;
    private int keyWidth;
    private Font smallFont;
    private int smallFontHeight;

    public KeyPadCanvas() {

        // This is the medium size font, used for every label.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFontHeight = smallFont.getHeight();

    }

    protected void paint(Graphics g) {



        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        g.setColor(0x000000);

        // Four lines each way form the borders of three rows and three columns. The rows share the
        // height below topLine and the columns share the full width, both by integer division.
        int yPos = topLine;
        int xPos = 0;
        for (int i = 0; i < 4; i++) {
            g.drawLine(0, yPos, width, yPos);
            yPos += (height - topLine) / 3;
            g.drawLine(xPos, topLine, xPos, height);
            xPos += width / 3;
        }
        g.setFont(smallFont);

        // Cell centres lie at 0.5, 1.5 and 2.5 key widths across and at topLine plus 0.5, 1.5 and
        // 2.5 key heights down; labels hang from these points.
        keyWidth = width / 3;
        keyHeight = (height - topLine) / 3;

        // Colours are 0xRRGGBB, so 0xff is blue; a lit key is a blue block with white text.
        int onBkColour = 0xff;
        int onTextColour = 0xffffff;
        int offTextColour = 0xff;
        int unavailableColour = 0x808080;
        int availableColour = 0xff;


        if (mode == 0) {
            // Cell 1 shows the shift flag of the score's sdc and is highlighted when it is on.
            if (useful.theScore.sdc.shift) {
                g.setColor(onBkColour);
                g.fillRect(0, topLine, keyWidth, keyHeight);
                g.setColor(onTextColour);
                g.drawString("SHIFT", keyWidth / 2, topLine + (int) (keyHeight * 0.5), Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(offTextColour);
                g.drawString("SHIFT", keyWidth / 2, topLine + (int) (keyHeight * 0.5), Graphics.TOP | Graphics.HCENTER);
            }

            // Cell 2 shows which select flag is on; if both were set, singleSelect is the one
            // shown.
            if (useful.theScore.sdc.singleSelect) {
                g.setColor(onBkColour);
                g.fillRect(keyWidth, topLine, keyWidth, keyHeight);
                g.setColor(onTextColour);
                g.drawString("SINGLE", keyWidth + keyWidth / 2, topLine + (int) (keyHeight * 0.5), Graphics.TOP | Graphics.HCENTER);
            } else if (useful.theScore.sdc.multiSelect) {
                g.setColor(onBkColour);
                g.fillRect(keyWidth, topLine, keyWidth, keyHeight);
                g.setColor(onTextColour);
                g.drawString("MULTI", keyWidth + keyWidth / 2, topLine + (int) (keyHeight * 0.5), Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(offTextColour);
                g.drawString("SELECT", keyWidth + keyWidth / 2, topLine + (int) (keyHeight * 0.5), Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(availableColour);
            g.drawString("MARKERS", (int) (keyWidth * 2.5), topLine + (int) (keyHeight * 0.5), Graphics.TOP | Graphics.HCENTER);

            // Cut and copy are greyed when no notes are selected, the same test keyPressed uses
            // before entering those modes.
            if (useful.theScore.sdc.numSelectedNotes > 0) {
                g.setColor(availableColour);
            } else {
                g.setColor(unavailableColour);
            }
            g.drawString("CUT", (int) (keyWidth * 0.5), topLine + (int) (keyHeight * 1.5), Graphics.TOP | Graphics.HCENTER);
            g.drawString("COPY", (int) (keyWidth * 1.5), topLine + (int) (keyHeight * 1.5), Graphics.TOP | Graphics.HCENTER);

            // Paste is greyed when every slot is empty, the same test keyPressed uses before
            // entering paste mode.
            if (useful.theScore.clipboard.isEmpty()) {
                g.setColor(unavailableColour);
            } else {
                g.setColor(availableColour);
            }

            g.drawString("PASTE", (int) (keyWidth * 2.5), topLine + (int) (keyHeight * 1.5), Graphics.TOP | Graphics.HCENTER);

            g.setColor(availableColour);
            g.drawString("dt / du", (int) (keyWidth * 0.5), topLine + (int) (keyHeight * 2.5), Graphics.TOP | Graphics.HCENTER);

        } else if (mode == 1) { // marker mode
            g.drawString("MARKERS", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Bar " + String.valueOf(barNumber), 0, 15, Graphics.TOP | Graphics.LEFT);

            if (markerModeSet) {
                g.drawString("SET", width, smallFontHeight, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString("GOTO", width, smallFontHeight, Graphics.TOP | Graphics.RIGHT);
            }


            xPos = (int) (keyWidth * 0.5);
            yPos = topLine + (int) (keyHeight * 0.5);

            // Walks the nine cells left to right, then top to bottom. After the third cell xPos is
            // 3.5 key widths, beyond width, so it returns to the first column and moves down one
            // row. Example: width 240 gives x positions 40, 120 and 200, and then 280 wraps.
            for (int i = 0; i < 9; i++) {
                // Each cell shows the bar held in the matching marker entry.
                g.drawString("BAR " + String.valueOf(useful.theScore.markers[i]), xPos, yPos, Graphics.TOP | Graphics.HCENTER);
                xPos += keyWidth;
                if (xPos > width) {
                    xPos = (int) (keyWidth * 0.5);
                    yPos += keyHeight;
                }
            }


        } else if (mode == 2 || mode == 3 || mode == 4) { // Clipboard mode - cut, copy, paste

            xPos = (int) (keyWidth * 0.5);
            yPos = topLine + (int) (keyHeight * 0.5);

            for (int i = 0; i < 9; i++) {
                // Each slot shows EMPTY or its note count, as given by the clipboard.
                g.drawString(useful.theScore.clipboard.slotToString(i), xPos, yPos, Graphics.TOP | Graphics.HCENTER);
                xPos += keyWidth;
                if (xPos > width) {
                    xPos = (int) (keyWidth * 0.5);
                    yPos += keyHeight;
                }
            }

            if (mode == 2) {
                g.drawString("CUT", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            } else if (mode == 3) {
                g.drawString("COPY", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            } else if (mode == 4) {
                g.drawString("PASTE", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }

        }

    }

    /**
     * Resets to standard mode, shows this canvas and stores the bar that marker SET will use.
     * topLine is set before the canvas is shown, so the first paint uses the header height.
     */
    public void drawStandard(int bar) {

        mode = 0;
        topLine = 30;

        useful.theScore.showDisplayable(this);

        barNumber = bar;
        repaint();
    }

    /**
     * Keys are matched against the options canvas keyCodes array: indices 0 to 8 are the nine
     * cells, 9 leaves, 10 is ignored and 11 switches marker set or goto. The branches are tested
     * in that order, so if two entries held the same code only the first would take effect.
     */
    protected void keyPressed(int keyCode) {
////////////////////////////////////////////////////////////////////////////// 'EXIT'
        if (keyCode == useful.theScore.optionsCanvas.keyCodes[9]) {
            // Returns to the score's sdc display without resetting the mode; the next drawStandard
            // call resets it.
            useful.theScore.showDisplayable(useful.theScore.sdc);
        }
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[10]) {
            // no action
        } ////////////////////////////////////////////////////////////////////////////// 'set/goto'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[11]) {
            // Outside marker mode this key does nothing.
            if (mode == 1) {
                markerModeSet = !(markerModeSet);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 1'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[0]) {
            // In standard mode cell 1 flips shift.
            if (mode == 0) {
                if (useful.theScore.sdc.shift) {
                    useful.theScore.sdc.shift = false;

                } else {
                    useful.theScore.sdc.shift = true;
                }

            } else if (mode == 1) {
                // Marker mode stores barNumber or jumps. The clipboard modes pass slot 0 and leave
                // the mode unchanged, so further keys act on further slots.
                if (markerModeSet) {
                    useful.theScore.markers[0] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(0);
                }
            } else if (mode == 2) {
                // Cut copies the selected notes into the slot and then removes them from the
                // current track.
                useful.theScore.clipboard.cut(0);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(0);

            } else if (mode == 4) {
                // Paste inserts the slot's notes at the highlighted note and switches to the sdc
                // display itself, which leaves this canvas.
                useful.theScore.clipboard.paste(0);
            }


        } ////////////////////////////////////////////////////////////////////////////// 'Number 2'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[1]) {
            // Cycles the select state: off, then single, then multi, then off. If both flags were
            // set, no branch matches and nothing changes.
            if (mode == 0) {
                if (!useful.theScore.sdc.singleSelect && !useful.theScore.sdc.multiSelect) {
                    useful.theScore.sdc.singleSelect = true;
                } else if (useful.theScore.sdc.singleSelect && !useful.theScore.sdc.multiSelect) {
                    useful.theScore.sdc.singleSelect = false;
                    useful.theScore.sdc.multiSelect = true;
                } else if (!useful.theScore.sdc.singleSelect && useful.theScore.sdc.multiSelect) {
                    useful.theScore.sdc.multiSelect = false;
                }


            } else if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[1] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(1);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(1);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(1);

            } else if (mode == 4) {
                useful.theScore.clipboard.paste(1);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 3'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[2]) {
            // In standard mode key 3 enters marker mode.
            if (mode == 0) {
                mode = 1;
            } else if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[2] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(2);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(2);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(2);

            } else if (mode == 4) {
                useful.theScore.clipboard.paste(2);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 4'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[3]) {
            if (mode == 0) {
                if (useful.theScore.sdc.numSelectedNotes > 0) { // Must have selected notes to enable 'cut'
                    mode = 2;
                }
            } else if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[3] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(3);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(3);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(3);

            } else if (mode == 4) {
                useful.theScore.clipboard.paste(3);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 5'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[4]) {
            if (mode == 0) {
                if (useful.theScore.sdc.numSelectedNotes > 0) {
                    mode = 3;
                } // Must have selected notes to enable 'copy'
            } else if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[4] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(4);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(4);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(4);
            } else if (mode == 4) {
                useful.theScore.clipboard.paste(4);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 6'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[5]) {
            if (mode == 0) {
                // Paste mode needs at least one non-empty slot.
                if (!useful.theScore.clipboard.isEmpty()) {
                    mode = 4;
                }
            } else if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[5] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(5);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(5);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(5);

            } else if (mode == 4) {
                useful.theScore.clipboard.paste(5);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 7'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[6]) {
            // Keys 7 to 9 have no standard-mode branch, so in mode 0 they only cause a repaint.
            if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[6] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(6);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(6);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(6);

            } else if (mode == 4) {
                useful.theScore.clipboard.paste(6);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 8'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[7]) {
            if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[7] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(7);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(7);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(7);

            } else if (mode == 4) {
                useful.theScore.clipboard.paste(7);
            }
        } ////////////////////////////////////////////////////////////////////////////// 'Number 9'
        else if (keyCode == useful.theScore.optionsCanvas.keyCodes[8]) {
            if (mode == 1) {
                if (markerModeSet) {
                    useful.theScore.markers[8] = barNumber;
                } else {
                    useful.theScore.sdc.gotoMarker(8);
                }
            } else if (mode == 2) {
                useful.theScore.clipboard.cut(8);
            } else if (mode == 3) {
                useful.theScore.clipboard.copy(8);
            } else if (mode == 4) {
                useful.theScore.clipboard.paste(8);
            }
        }
        // Repaints after every key, including ignored ones, so the labels follow the new mode and
        // flags.
        repaint();
    }
}
