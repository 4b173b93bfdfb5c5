/*
 * Wraps a shared animation resource, the Av in av, as a positioned layer. It tracks a current
 * action index and frame index, and passes them with the layer's position and mirror flags to av
 * for drawing and for size and collision-box queries. The readFile overloads take av from Pool,
 * except when a colour swap is requested; then a fresh Av is built. setAct, setFrame and the
 * next/prev methods keep actID and frame within the counts av reports. Most av-backed queries
 * return null or 0 while av is null.
 */
import javax.microedition.lcdui.Graphics;

public class Animate extends MyLayer {
    public Av av;
    private short actID;
    private short frame;
    boolean hMirror;
    boolean vMirror;
    /**
     * Set only by nextFrame, when a non-looping step is asked for on the last frame; cleared by
     * setAct, setFrame and setAv.
     */
    boolean afterLast;

    /**
     * Filled on the first call to getFirstFrameBlock and not reset by setAv or readFile, so it
     * keeps the first av's result.
     */
    short[] firstFrameBlock;

    public Animate() {
    }

    public short[] getCurrentSize() {
        return av == null ? null : av.getCurrentSize(actID,
                frame);
    }

    public short[] getCurrentSize(int actid, int frameid) {
        return av == null ? null : av.getCurrentSize(actid,
                frameid);
    }

    public int getActID() {
        return this.actID;
    }

    public int getFrame() {
        return this.frame;
    }

    public int getActLength() {
        return av != null ? av.getActLength() : 0;
    }

    public int getFrameLength(int action) {
        return actID >= 0 && av != null ? av
                .getFrameLength(action) : 0;
    }

    public int getFrameLength() {
        return actID >= 0 && av != null ? av
                .getFrameLength(actID) : 0;
    }

    /**
     * Moves one step of direction per call, wrapping at either end, and stops changing once frame
     * equals the target; the caller repeats it. With 4 frames: frame 3 and direction 1 gives 0,
     * frame 0 and direction -1 gives 3, and direction 0 changes nothing.
     */
    public void playTo(int frame, byte direction) {
        if (this.frame == frame) {
            return;
        }
        if (direction > 0) {
            if (this.frame < getFrameLength(getActID()) - 1) {
                this.frame += direction;
            } else {
                this.frame = 0;
            }
        } else if (direction < 0) {
            if (this.frame > 0) {
                this.frame += direction;
            } else {
                this.frame = (short) (getFrameLength(getActID()) - 1);
            }
        }
    }

    /**
     * An action outside 0..count-1 is ignored, but the frame is still clamped to the current act.
     * Example: frame 5 and an act with 3 frames gives frame 2. The frame is otherwise kept, unlike
     * nextAct, and an act with no frames skips the clamp.
     */
    public void setAct(int action) {
        this.afterLast = false;
        if (action >= 0) {
            if (action <= getActLength() - 1) {
                this.actID = (short) action;
            }
            if (frame > getFrameLength(this.actID) - 1
                    && getFrameLength(this.actID) - 1 >= 0) {
                this.frame = (short) (getFrameLength(this.actID) - 1);
            }
        }
    }

    public void setFrame(int frame) {
        this.afterLast = false;
        // An out-of-range frame is ignored silently, though afterLast has already been cleared.
        if (frame < 0 || frame > getFrameLength(this.actID) - 1) {
            return;
        }
        this.frame = (short) frame;
    }

    /**
     * Unlike nextAct, the frame is left as it is, so it may exceed the new act's frame count.
     */
    public void prevAct(boolean isLoop) {
        if (actID > 0) {
            this.actID = (short) (actID - 1);
        } else if (isLoop) {
            this.actID = (short) (getActLength() - 1);
        }
    }

    public void nextAct(boolean isLoop) {
        if (actID < getActLength() - 1) {
            this.actID = (short) (actID + 1);
            this.frame = 0;
        } else if (isLoop) {
            this.actID = 0;
            this.frame = 0;
        }
    }

    public void prevFrame(boolean isLoop) {
        if (frame > 0) {
            this.frame = (short) (frame - 1);
        } else if (isLoop) {
            this.frame = (short) (getFrameLength(actID) - 1);
        }
    }

    /**
     * Without looping, the frame stays on the last index and afterLast reports that the end was
     * reached.
     */
    public void nextFrame(boolean isLoop) {
        if (frame < getFrameLength(actID) - 1) {
            this.frame = (short) (frame + 1);
        } else if (isLoop) {
            this.frame = 0;
        } else {
            this.afterLast = true;
        }
    }

    public boolean readFile(String path) {
        // hMirror is passed to the pool, so it must be set before loading for a mirrored resource.
        this.av = (Av) Pool.getAvFromPool(path, hMirror);
        return this.av != null;
    }

    public boolean readFile(String path, int imgRow) {
        this.av = (Av) Pool.getAvFromPool(path, hMirror, imgRow);
        return this.av != null;
    }

    public boolean readFile(String path, String imgPath) {
        this.av = (Av) Pool.getAvFromPool(path, imgPath, hMirror);
        return this.av != null;
    }

    public boolean readFile(String path, String imgPath, int imgRow) {
        this.av = (Av) Pool.getAvFromPool(path, imgPath, hMirror,
                imgRow);
        return this.av != null;
    }

    public boolean readFile(String path, String imgPath, String[] path1,
            String[] path2, int imgRow) {
        return readFile(path, imgPath, path1, path2, null, null, imgRow);
    }

    public boolean readFile(String path, String imgPath, String[] path1,
            String[] path2, int[] findColor, int[] toColor, int imgRow) {
        // With no colour swap the Av is taken from Pool. A swap builds a private Av, recoloured by
        // loadImages, whose result is not checked; only a failed data read returns false.
        if (findColor == null && toColor == null) {
            this.av = (Av) Pool.getAvFromPool(path, imgPath, path1,
                    path2, null, null, -1, false, false, imgRow);
            return this.av != null;
        } else {
            this.av = new Av();
            if (this.av.readFile(path)) {
                this.av.loadImages(imgPath, path1, path2, findColor,
                        toColor, hMirror, imgRow);
            } else {
                this.av = null;
                return false;
            }
        }
        return true;
    }

    // images are looked up in the directory of the data file
    public boolean readFile(String path, String[] path1,
            String[] path2, int imgRow) {
        String imgPath = null;
        // Example: "/a/b.dat" gives "/a/". A path with no slash, or whose only slash is at index
        // 0, leaves imgPath null.
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex != -1 && slashIndex > 0) {
            imgPath = path.substring(0, slashIndex + 1);
        }

        return readFile(path, imgPath, path1, path2, null, null, imgRow);
    }

    public void setAv(Av animation) {
        this.afterLast = false;
        this.av = animation;
    }

    public String getFilepath() {
        return av != null ? av.filepath : null;
    }

    @Override
    public short[] getBlock(int blockType) {
        // Boxes are placed at the layer's position; getLocalRectBox asks for the same boxes at
        // origin 0,0.
        return av == null ? null : av.getRectBox(actID, frame,
                xPosition, yPosition, blockType, hMirror);
    }

    public short[] getLocalRectBox(int blockType) {
        return av == null ? null : av.getRectBox(actID, frame,
                0, 0, blockType, hMirror);
    }

    public short[] getBlockByFrameEx(int frame, int blockType, int xPos, int yPos) {
        // Uses av's frame-only getRectBox with an explicit position and no action index.
        return av == null ? null : av.getRectBox(frame, xPos,
                yPos, blockType, hMirror);
    }

    public short[] getBlockByFrame(int frame, int blockType) {
        return av == null ? null : av.getRectBox(frame,
                xPosition, yPosition, blockType, hMirror);
    }

    public short[] getBlockByActFrame(int act, int frame, int blockType) {
        return av == null ? null : av.getRectBox(act, frame,
                xPosition, yPosition, blockType, hMirror);
    }

    @Override
    public void paint(Graphics g) {
        if (visible && av != null) {
            av.paint(g, actID, frame, xPosition, yPosition, hMirror);
        }
    }

    /**
     * isM is used as the horizontal mirror, with vertical mirroring off; the hMirror field is
     * ignored.
     */
    public void paint(Graphics g, boolean isM) {
        paint(g, isM, false);
    }

    public void paint(Graphics g, boolean isHM, boolean isVM) {
        if (visible && av != null) {
            av.paint(g, actID, frame, xPosition, yPosition, isHM, isVM);
        }
    }

    public void paint(Graphics g, int x, int y) {
        if (visible && av != null) {
            // The coordinates are narrowed to short, so values beyond the short range wrap.
            av.paint(g, actID, frame, (short) x, (short) y, hMirror);
        }
    }

    @Override
    public short[] getMaxSize() {
        // av is not null-checked here. When mirrored, entry 0 becomes -(left + width), reflecting
        // the box about x = 0. Example: left -10 and width 30 spans -10..20 and becomes -20..10.
        if (!hMirror) {
            return av.getMaxSize();
        }
        short[] ret = av.getMaxSize();

        return new short[] { (short) -(ret[0] + ret[2]), ret[1], ret[2],
                ret[3] };
    }

    public short[] getFirstFrameBlock() {
        if (firstFrameBlock == null) {
            // Block type 0 of frame 0 at origin 0,0.
            firstFrameBlock = getBlockByFrameEx(0, 0, 0, 0);
        }
        return firstFrameBlock;
    }

    @Override
    public void paintBlock(Graphics g) {
        // block type 1 in red
        short box[] = getBlockByActFrame(getActID(), getFrame(), 1);
        g.setColor(0xff0000);
        // Each box is four values passed straight to drawRect as x, y, width and height; a null
        // array draws nothing.
        for (int i = 0; box != null && i < box.length; i = i + 4) {
            g.drawRect(box[i], box[i + 1], box[i + 2], box[i + 3]);
        }

        // block type 2 in blue
        box = getBlockByActFrame(getActID(), getFrame(), 2);
        g.setColor(0x0000ff);
        for (int i = 0; box != null && i < box.length; i = i + 4) {
            g.drawRect(box[i], box[i + 1], box[i + 2], box[i + 3]);
        }
        // block type 3 in magenta
        box = getBlockByActFrame(getActID(), getFrame(), 3);
        g.setColor(0xff00ff);
        for (int i = 0; box != null && i < box.length; i = i + 4) {
            g.drawRect(box[i], box[i + 1], box[i + 2], box[i + 3]);
        }
    }

}
