// Screen shake offsets, and the lock that keeps the scroll from following the player.
public class Camera {
    /**
     * Added to every draw position in TileMap and Player.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * While true, Game.tick leaves the scroll where it is.
     */
    public static boolean cameraLocked;
}
