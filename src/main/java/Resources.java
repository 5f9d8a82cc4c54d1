/**
 * The game's shared art, colours and settings, and the game work itself: the instructions, then
 * levels 0 to 9 with their result pages.
 */
public final class Resources {

    // 0 menu background, 8 fill bar, 9 soft-key box
    public static int[] colors = { 0x1E2A50, 0, 0, 0, 0, 0, 0, 0, 0xE03020, 0x3A5A9A };
    // 8 board frame and fill bar outline
    public static int[] lineColors = { 0, 0, 0, 0, 0, 0, 0, 0, 0xE0E0E0 };
    public static int backgroundColor = 0x101830;

    public static ImageSet backgroundImage;
    public static ImageSet softkeyImages;
    public static ImageSet arrowImages;
    public static ImageSet tileImages;
    public static ImageSet pieceImages;

    // TextUtil string ids of the menus' items
    public static int[] pauseMenuItems = { 0, 1, 2 };
    public static int[] soundMenuItems = { 5, 6 };

    public static boolean soundEnabled;

    // The soft-key frame that closes a text page.
    private static final int pageSoftkey = 1;

    public final void run() throws Exception {
        backgroundImage = new ImageSet("background.ibs");
        softkeyImages = new ImageSet("softkeys.ibs");
        arrowImages = new ImageSet("arrows.ibs");
        tileImages = new ImageSet("tiles.ibs");
        pieceImages = new ImageSet("pieces.ibs");

        new TextScreen(TextUtil.getString(3), pageSoftkey).run();

        for (int level = 0; level < 10; level++) {
            GameScreen game = new GameScreen(level);
            game.run();
            if (game.result == 2) { // quit
                return;
            }
            if (game.result == 0) { // lost
                new TextScreen(TextUtil.getString(9), pageSoftkey).run();
                return;
            }
            new TextScreen(TextUtil.getString(level < 9 ? 8 : 10), pageSoftkey).run();
        }
    }
}
