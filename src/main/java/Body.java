// Anything placed in the world: its position and the body box of its current frame,
// relative to the screen position (bounds) and to the world position (hit).
public class Body {
    public short posX;
    public short posY;
    /**
     * Set while rendering, as the position less the map scroll.
     */
    public short screenX;
    public short screenY;
    public int boundsLeft;
    public int boundsTop;
    public int boundsRight;
    public int boundsBottom;
    public int boundsWidth;
    public int boundsHeight;
    /**
     * The hit box is relative to posX and posY; Actor.blocks adds the position to it.
     */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
}
