import javax.microedition.lcdui.Graphics;

import engine.gfx.sprite.Sprite;
import engine.gfx.sprite.SpriteSheet;

// The stage's tile grid (0 free, 1 wall, 2-3 ground, 4 ladder), its scroll and its stage data,
// read from the stage resource: a header (map type, ground y, rows, npc types, player x),
// the tile rows, a line of numbers a npc type (type, hit points, defense, attack, money,
// experience, speed, attack cooldown, projectile kind, projectile animation), then the
// monsters to place (type and x, pairs).
public class TileMap {
    static final int TILE = 16;
    /**
     * One colour for each tile kind 0 to 4; kind 0 is never drawn.
     */
    static final int[] COLORS = { 0, 0x707070, 0x8b5a2b, 0x3c8c3c, 0xc8b400 };
    public int mapType;
    public Sprite effectSprite;
    public int[][] tiles;
    public int groundY;
    public int playerX;
    /**
     * Indexed by the type number on each stats line, so types must be 0 to 39.
     */
    public int[][] npcStats = new int[40][];
    public int[] placements;
    private int scrollX;
    private int scrollY;

    public TileMap(String stage, SpriteSheet sheet) {
        sheet.open(stage);
        // With 10 rows and 3 npc types, the rows are chunks 1 to 10, the stats 11 to 13, and the
        // placements 14.
        int[] header = sheet.getInts(0);
        mapType = header[0];
        groundY = header[1];
        tiles = new int[header[2]][];
        playerX = header[4];
        for (int row = 0; row < tiles.length; row++) {
            tiles[row] = sheet.getInts(1 + row);
        }
        for (int i = 0; i < header[3]; i++) {
            int[] stats = sheet.getInts(1 + tiles.length + i);
            // Stored by the line's own type number, not by line order.
            npcStats[stats[0]] = stats;
        }
        placements = sheet.getInts(1 + tiles.length + header[3]);
        sheet.close();
        sheet.open("/mapEffect");
        effectSprite = new Sprite(sheet, 0);
        effectSprite.setImage(sheet.getImage(6));
        sheet.close();
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public int getWidth() {
        // Taken from row 0, so all rows should be the same length.
        return tiles[0].length * TILE;
    }

    public int getHeight() {
        return tiles.length * TILE;
    }

    // centres x on a screen of that width, kept inside the map
    public void scrollTo(int x, int screenWidth) {
        // x 100 on a 240-wide screen gives -20, kept at 0. On a map narrower than the screen, 0
        // also wins.
        scrollX = Math.max(0, Math.min(x - screenWidth / 2, getWidth() - screenWidth));
    }

    // the tile kind at a world point; beside the map is wall
    public int tileAt(int x, int y) {
        // Left or right of the map is wall; above or below it is free.
        if (x < 0 || x >= getWidth()) return 1;
        if (y < 0 || y >= getHeight()) return 0;
        return tiles[y / TILE][x / TILE];
    }

    // world y of the top of the first ground tile at or below a point
    public int groundBelow(int x, int y) {
        while (y < getHeight() && (tileAt(x, y) < 2 || tileAt(x, y) > 3)) {
            // Jumps to the top of the next tile row.
            y = (y / TILE + 1) * TILE;
        }
        // Rounds down to the tile top when the start is already on ground. With no ground below,
        // this gives the map height.
        return y / TILE * TILE;
    }

    public void draw(Graphics g) {
        for (int row = 0; row < tiles.length; row++) {
            // Only the columns in view are drawn.
            for (int col = scrollX / TILE; col < tiles[row].length && col * TILE < scrollX + Game.screenWidth; col++) {
                if (tiles[row][col] != 0) {
                    g.setColor(COLORS[tiles[row][col]]);
                    g.fillRect(col * TILE - scrollX + Camera.offsetX, row * TILE - scrollY + Camera.offsetY, TILE, TILE);
                }
            }
        }
    }
}
