/*
 * Holds fixed per-scene tables as public static arrays that are read by index elsewhere. No method
 * here reads or checks them. Most tables have ten rows, one per scene index, and later indexes
 * reuse earlier data. Index 8 pairs its own scene file with scene 3's background and objects.
 * Index 9 repeats scene 5's file, link, tile and stage table. stageTables is built in the static
 * initializer from three private tables.
 */
package unnamed;

/**
 * Static configuration data for the game's scenes.
 */
public abstract class SceneData {
    /**
     * Eleven entries, one more than the ten-row tables below. Indexes 8 and 9 repeat the values at
     * 2 and 4.
     */
    public static final int[] sceneIds = new int[] {131247, 131248, 131249, 131250, 131252, 131251, 131253, 131254, 131249, 131252, 131255};

    // Location image paths
    public static final String[] tilePaths = new String[] {"/location0.png", "/location1.png", "/location2.png", "/location3.png", "/location4.png", "/location5.png", "/location6.png", "/location7.png", "/location2.png", "/location4.png"};

    // Scene resource file paths (.uspac + background/object images)
    public static final String[][] sceneFiles = new String[][] {
        { "/scene1.uspac", "/scene1bkg.png,/scene1Obj1.png,/scene1Obj2.png,/scene1Obj3.png" },
        { "/scene2.uspac", "/scene2bkg.png,/scene2obj1.png,/scene2obj2.png" },
        { "/scene3.uspac", "/scene3bkg.png,/scene3obj5.png,/scene3Obj1.png,/scene3Obj2.png,/scene3obj6.png,/scene9Obj3.png" },
        { "/scene4.uspac", "/scene4bkg.png,/scene4obj1.png,/scene4obj2.png" },
        { "/scene5.uspac", "/scene5bkg.png,/scene5Ob1.png,/scene5Obj2.png,/scene5Obj3.png,/scene5obj4.png" },
        { "/scene6.uspac", "/scene6bkg.png,/scene6obj1.png,/scene6obj2.png" },
        { "/scene7.uspac", "/scene7bkg.png,/scene7Obj1.png,/scene7Obj2.png,/scene7Obj3.png,/scene7Obj4.png" },
        { "/scene8.uspac", "/scene8bkg.png,/scene8obj1.png,/scene8obj2.png" },
        { "/scene9.uspac", "/scene3bkg.png,/scene3obj5.png,/scene3Obj1.png,/scene3Obj2.png,/scene9Obj1.png,/scene9Obj2.png,/scene9Obj3.png" },
        { "/scene5.uspac", "/scene5bkg.png,/scene5Ob1.png,/scene5Obj2.png,/scene5Obj3.png,/scene5obj4.png" },
    };

    /**
     * Only indexes 2, 4, 8 and 9 hold a value other than -1, the same indexes that have stage
     * tables.
     */
    public static final int[] sceneLinks = new int[] {-1, -1, 131270, -1, 131280, -1, -1, -1, 131290, 131280};

    /**
     * Rows run from one to six values, so code reading past the first column must check the row
     * length. Apart from the shared first value and 131608, every id in rows 2, 4, 8 and 9 also
     * heads a row in that scene's stage table. Row 9 holds row 4's values in a different order.
     */
    public static final int[][] sceneExits = new int[][] {
        { 131313, -1, -1, 131341 },
        { 131313, -1, -1, 131350 },
        { 131313, 131438, 131390, 131397 },
        { 131313 },
        { 131313, 131621, 131608, 131619, 131620, 131622 },
        { 131313 },
        { 131313 },
        { 131313 },
        { 131313, 131438, -1, 131439, 131433 },
        { 131313, 131619, 131608, 131621, 131620, 131622 },
    };

    /**
     * Six rows of five ints, fewer than the ten scene indexes, so an index of 6 or more is out of
     * range.
     */
    public static final int[][] sceneRoutes = new int[][] {
        { 92, 93, -1, 131267, -1 },
        { 94, 95, -1, 131268, 131267 },
        { -1, 97, 98, 131267, -1 },
        { -1, 99, -1, 131267, -1 },
        { -1, 100, -1, 131279, -1 },
        { -1, 101, -1, 131267, 131289 },
    };

    /**
     * Six groups of 8-byte records, four or five per group. The record 10, 1, 8, 8, 2, 0, 5, 5
     * closes each of groups 0 to 3.
     */
    public static final byte[][][] sceneHotspots = new byte[][][] {
        {
            new byte[] {0, 0, 8, 8, 2, 1, 5, 0},
            new byte[] {5, 0, 7, 7, 2, 1, 5, 0},
            new byte[] {8, 0, 8, 8, 2, 1, 4, 0},
            new byte[] {10, 1, 8, 8, 2, 0, 5, 5},
        },
        {
            new byte[] {3, 0, 9, 9, 2, 1, 5, 0},
            new byte[] {0, 0, 10, 10, 2, 1, 4, 0},
            new byte[] {8, 0, 10, 10, 2, 1, 5, 0},
            new byte[] {2, 2, 7, 7, 0, 0, 0, 5},
            new byte[] {10, 1, 8, 8, 2, 0, 5, 5},
        },
        {
            new byte[] {9, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {5, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {3, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {10, 1, 8, 8, 2, 0, 5, 5},
        },
        {
            new byte[] {1, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {8, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {6, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {10, 1, 8, 8, 2, 0, 5, 5},
        },
        {
            new byte[] {3, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {1, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {6, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {4, 2, 7, 7, 0, 0, 0, 5},
        },
        {
            new byte[] {0, 1, 14, 14, 2, 0, 4, 10},
            new byte[] {5, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {9, 0, 12, 12, 2, 1, 5, 0},
            new byte[] {8, 2, 7, 7, 0, 0, 0, 10},
            new byte[] {7, 0, 14, 14, 2, 0, 5, 0},
        },
    };

    /**
     * These exist only to build stageTables, and every row in them has ten ints.
     */
    private static int[][] stageTableA;
    private static int[][] stageTableB;
    private static int[][] stageTableC;

    // Stage configuration tables indexed by scene number
    public static final int[][][] stageTables;

    static {
        // Wide location image paths; built but not used
        String[] wideTilePaths = new String[] {"/location0wide.png", "/location1wide.png", "/location2wide.png", "/location3wide.png", "/location4wide.png", "/location5wide.png", "/location6wide.png", "/location7wide.png", "/location2wide.png", "/location4wide.png"};
        // Eight rows. Rows 3 to 5 differ only in the fifth value, which is 1, 2 and 3.
        stageTableA = new int[][] {
            { 131394, 131275, 2, 1, 1, 131275, 2, 0, 0, 9 },
            { 131393, 131273, 1, 5, 1, -1, 0, 1, 0, 9 },
            { 131396, 131272, 1, 5, 3, -1, 6, 1, 0, 9 },
            { 131390, -1, 1, 16, 1, 131276, -1, 0, 2, 9 },
            { 131390, -1, 1, 16, 2, 131276, -1, 0, 2, 9 },
            { 131390, -1, 1, 16, 3, 131276, -1, 0, 2, 9 },
            { 131397, -1, 0, 33, 1, 131277, -1, 0, 7, 9 },
            { 131438, 131291, 1, 2, 0, 131278, -1, 0, 2, 9 },
        };
        // Seven rows. The last is the only row in the three tables whose tenth value is -1 rather
        // than 9.
        stageTableB = new int[][] {
            { 131621, 131281, 2, 1, 1, 131282, -1, 0, 2, 9 },
            { 131618, 131283, 1, 1, 1, 131286, -1, 0, 2, 9 },
            { 131612, 131284, 1, 1, 1, -1, 8, 0, 2, 9 },
            { 131622, -1, 0, 9, 2, 131287, 0, 0, 0, 9 },
            { 131613, 131285, 0, 1, 1, -1, 10, 0, 0, 9 },
            { 131620, -1, 0, 3, 1, 131288, 0, 0, 0, 9 },
            { 131619, -1, 0, 0, 0, 131288, 0, 1, 0, -1 },
        };
        // Seven rows, of which rows 4 and 6 share a first value. Row 0's first two values match
        // the last row of stageTableA.
        stageTableC = new int[][] {
            { 131438, 131291, 2, 9, 1, 131292, -1, 0, 2, 9 },
            { 131428, 131293, 1, 5, 1, 131294, 14, 1, 0, 9 },
            { 131439, -1, 1, 5, 1, 131295, 0, 1, 0, 9 },
            { 131433, -1, 0, 1, 1, 131297, -1, 0, 0, 9 },
            { 131411, -1, 1, 1, 1, 131298, -1, 1, 0, 9 },
            { 131429, 131299, 1, 1, 1, -1, 12, 0, 0, 9 },
            { 131411, -1, 1, 6, 1, 131300, 0, 1, 0, 9 },
        };
        // Only scenes 2, 4 and 8 have stage tables, and scene 9 shares scene 4's; any other index
        // gives null and must be checked before use.
        stageTables = new int[][][] {
            null, null, stageTableA, null, stageTableB, null, null, null, stageTableC, stageTableB
        };
    }
}
