/*
 * Draws a correction table as a grid spread over a fixed pixel area. Each cell's colour comes from
 * the sum of the absolute X and Y corrections at that column and row, and each cell gets a gray
 * outline.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.ErrorCorrectionTable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Paints an error correction table as a grid of cells, each shaded from green to red by the size of its correction.
 */
public class ECTDisplayPanel extends JPanel {

    /**
     * The table is read afresh on every paint rather than copied.
     */
    private final transient ErrorCorrectionTable ect;

    private final int width;

    private final int height;

    /**
     * @param ect    the table to paint
     * @param width  width of the grid in pixels
     * @param height height of the grid in pixels
     */
    public ECTDisplayPanel(ErrorCorrectionTable ect, int width, int height) {
        this.ect = ect;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // An invalid table has no entries to show.
        if (!ect.isValid()) {
            return;
        }
        int columns = ect.getColumns();
        int rows = ect.getRows();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Cell edges come from integer division of the full size, so the cells tile
                // without gaps. For example, 100 pixels over 3 columns gives edges at 0, 33, 66
                // and 100, and widths of 33, 33 and 34.
                int x = column * width / columns;
                int y = row * height / rows;
                int w = (column + 1) * width / columns - x;
                int h = (row + 1) * height / rows - y;
                // Each unit of correction adds 24 to red, capped at 255. Corrections of 3 and -2
                // give 120, so the colour is (120, 135, 0). A total of 11 or more gives pure red.
                int size = Math.min(255, 24 * (Math.abs(ect.getXCorrection(column, row)) + Math.abs(ect.getYCorrection(column, row))));
                g.setColor(new Color(size, 255 - size, 0));
                g.fillRect(x, y, w, h);
                g.setColor(Color.GRAY);
                // Subtracting one from the width and height keeps the outline inside the filled
                // cell.
                g.drawRect(x, y, w - 1, h - 1);
            }
        }
    }
}
