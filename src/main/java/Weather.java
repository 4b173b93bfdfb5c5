/*
 * Simulates and draws a weather layer over a scrolling ground: clouds, snow, sunshine, rain,
 * thunder rain, dust or falling leaves. setWeather drops the previous assets, loads the chosen
 * type's images and fills particleData, a flat array with six shorts per particle: a frame or
 * color index, a second Av index, x, y, x speed and y speed, all in ground coordinates.
 * setGroundSize and setWindowSize must come before setWeather, because particle count and spawn
 * width depend on them. setWindow gives the camera offset, and each paint call moves every
 * particle one step, recycles those that have left the ground, and draws them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Weather {

    private Random ran = new Random();
    private Av cloudAv;
    private Image[] snowImgArr;
    private Animate sunAni;
    private Av leafAv;
    private short[] particleData;

    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_CLOUD = 1;
    public static final byte TYPE_SNOW = 2;
    public static final byte TYPE_SUNSHINE = 3;
    public static final byte TYPE_RAIN = 4;
    public static final byte TYPE_DUST = 5;
    public static final byte TYPE_LEAF = 6;
    public static final byte TYPE_THUNDERRAIN = 7;

    private short windowX, windowY;
    private short groundWidth, groundHeight;
    private short windowW, windowH;
    public byte type;

    public Weather() {
        ran.setSeed(System.currentTimeMillis());
        type = TYPE_NONE;
    }

    public void setGroundSize(int w, int h) {
        groundWidth = (short) w;
        groundHeight = (short) h;
    }
    
    public void setWindowSize(int w, int h) {
        windowW = (short) w;
        windowH = (short) h;
    }
    
    public void setWindow(int x, int y){
        windowX = (short) x;
        windowY = (short) y;
    }

    public void paint(Graphics g) {
        // Sunshine is one animation advanced a frame per paint; other types need particleData from
        // setWeather. The flash is drawn after the particles so it covers them.
        if (type != TYPE_NONE) {
            switch (type) {
                case TYPE_SUNSHINE:
                    if (sunAni != null) {
                        sunAni.paint(g);
                        sunAni.nextFrame(true);
                    }
                    break;
                default:
                    drawParticle(g);
                    if (type == TYPE_THUNDERRAIN) {
                        flash(g);
                    }
                    break;
            }
        }
    }

    public void setWeather(int weatherType) {
        // Everything is dropped first, so sunshine and none leave particleData null.
        particleData = null;
        cloudAv = null;
        snowImgArr = null;
        sunAni = null;
        leafAv = null;

        type = (byte) weatherType;
        int amount = 0;
        int density = 0;
        switch (weatherType) {
            case TYPE_CLOUD:
                cloudAv = new Av();
                cloudAv.readFile("/weather/yun01.av");
                cloudAv.loadImages(1);
                density = 40000;
                break;
            case TYPE_SNOW:
                String sPathArr[] = {"/weather/guangqiu1.gf", "/weather/guangqiu2.gf"};
                snowImgArr = new Image[sPathArr.length];
                for (int i = 0; i < snowImgArr.length; i++) {
                    snowImgArr[i] = Pool.getImageFromPool(sPathArr[i], 1);
                }
                density = 1225;
                break;
            case TYPE_SUNSHINE:
                sunAni = new Animate();
                sunAni.readFile("/weather/sunshine01.av", "pics", 1);
                sunAni.setPosition(0, 0);
                break;
            case TYPE_RAIN:
            case TYPE_THUNDERRAIN:
                // type is already set, so this check separates thunder rain in the shared case;
                // its first flash comes after 1 to 3 s.
                if (type == TYPE_THUNDERRAIN) {
                    flashWaitTime = getRandInt(1000, 3000);
                    t1 = System.currentTimeMillis();
                }
                density = 1600;
                break;
            case TYPE_DUST:
                density = 100;
                break;
            case TYPE_LEAF:
                leafAv = new Av();
                leafAv.readFile("/weather/kuye.av");
                leafAv.loadImages(1);
                density = 6400;
                break;
        }
        // Particle count is ground area divided by density: a 480 by 270 ground (129600) gives 81
        // rain drops, 105 snowflakes, 1296 dust specks, 20 leaves or 3 clouds.
        if (density > 0) {
            amount = groundWidth * groundHeight / density;
            particleData = new short[amount * 6];
            for (int i = 0; i < particleData.length; i += 6) {
                setParticleSpeed(i);
                // Speed is set before x because getBeyondWidth reads it; x falls in [0,
                // groundWidth + beyond) and y anywhere in the ground height.
                particleData[i + 2] = (short) Math.abs(ran.nextInt() % (groundWidth + getBeyondWidth(i)));
                particleData[i + 3] = (short) Math.abs(ran.nextInt() % (groundHeight));
            }
        }
    }

    private void setParticleSpeed(int i) {
        // Every type drifts left (negative x speed) and all but clouds fall. Leaves pick a random
        // Av action; rain, dust and snow pick variant 0 or 1.
        if (type == TYPE_LEAF) {
            particleData[i] = (short) Math.abs(ran.nextInt() % leafAv.getActLength());
            particleData[i + 1] = 0;
            particleData[i + 4] = (short) getRandInt(-3, -1);
            particleData[i + 5] = (short) getRandInt(1, 3);
        } else if (type == TYPE_RAIN || type == TYPE_THUNDERRAIN) {
            particleData[i] = (short) Math.abs(ran.nextInt() % 2);
            particleData[i + 4] = -3;
            particleData[i + 5] = 10;
        } else if (type == TYPE_DUST) {
            particleData[i] = (short) Math.abs(ran.nextInt() % 2);
            particleData[i + 4] = (short) getRandInt(-10, -5);
            particleData[i + 5] = 1;
        } else if (type == TYPE_SNOW) {
            particleData[i] = (short) Math.abs(ran.nextInt() % 2);
            particleData[i + 4] = (short) getRandInt(-3, -1);
            particleData[i + 5] = (short) getRandInt(1, 3);
        } else if (type == TYPE_CLOUD) {
            particleData[i] = 0;
            particleData[i + 1] = 0;
            particleData[i + 4] = -1;
            particleData[i + 5] = 0;
        }
    }

    private int getBeyondWidth(final int i) {
        // Extra spawn width to the right of the ground: 80 for purely horizontal movers, otherwise
        // the sideways drift while falling one window height. Rain with speed (-3, 10) and windowH
        // 270 gives 270 / 10 * 3 = 81, with the integer division done first.
        return particleData[i + 4] == 0 ? 0 : (particleData[i + 5] == 0 ? 80 : Math.abs(windowH / particleData[i + 5] * particleData[i + 4]));
    }

    private void drawParticle(Graphics g) {
        int i;
        for (i = 0; i < particleData.length; i += 6) {
            particleData[i + 2] += particleData[i + 4];
            particleData[i + 3] += particleData[i + 5];

            // A particle is recycled, with fresh speeds, once it is more than 80 px past the left
            // edge or below the ground.
            if (particleData[i + 2] + 80 < 0 || particleData[i + 3] > groundHeight) {
                setParticleSpeed(i);

                // Clouds (y speed 0) restart within 80 px past the right edge; falling types
                // restart anywhere in the widened spawn range.
                if (particleData[i + 4] == 0) {
                    particleData[i + 2] = (short) Math.abs(groundWidth);
                } else if (particleData[i + 5] == 0) {
                    particleData[i + 2] = (short) (groundWidth + Math.abs(ran.nextInt() % getBeyondWidth(i)));
                } else {
                    particleData[i + 2] = (short) Math.abs(ran.nextInt() % (groundWidth + getBeyondWidth(i)));
                }

                // Inside the ground width a new particle starts at the top; beyond it, at a random
                // height, so slanted particles drifting in from the right fill the whole height.
                if (particleData[i + 2] <= groundWidth) {
                    particleData[i + 3] = 0;
                } else {
                    particleData[i + 3] = (short) Math.abs(ran.nextInt() % groundHeight);
                }
            }
        }
        // The window shift draws particles in ground coordinates and is undone afterward.
        g.translate(-windowX, -windowY);
        for (i = 0; i < particleData.length; i += 6) {
            if (type == TYPE_LEAF) {
                leafAv.paint(g, particleData[i], particleData[i + 1], particleData[i + 2], particleData[i + 3], false);
            } else if (type == TYPE_RAIN || type == TYPE_THUNDERRAIN) {
                if (particleData[i] == 0) {
                    g.setColor(0xffffff);
                } else if (particleData[i] == 1) {
                    g.setColor(0xb8b8b8);
                }
                // Each drop is a short line slanting 2 px left over 5 px down.
                g.drawLine(particleData[i + 2], particleData[i + 3], particleData[i + 2] - 2, particleData[i + 3] + 5);
            } else if (type == TYPE_DUST) {
                if (particleData[i] == 0) {
                    g.setColor(0x453f09);
                    g.drawLine(particleData[i + 2], particleData[i + 3], particleData[i + 2], particleData[i + 3]);
                } else if (particleData[i] == 1) {
                    g.setColor(0xae9d0a);
                    g.fillRect(particleData[i + 2], particleData[i + 3], 2, 2);
                }
            } else if (type == TYPE_SNOW) {
                // Anchor 3 is HCENTER | VCENTER, so each flake is centered on its point.
                g.drawImage(snowImgArr[particleData[i]], particleData[i + 2], particleData[i + 3], 3);
            } else if (type == TYPE_CLOUD) {
                cloudAv.paint(g, particleData[i], particleData[i + 1], particleData[i + 2], particleData[i + 3], false);
            }
        }
        g.translate(windowX, windowY);
    }
    private long t1, t2;
    private int flashWaitTime;

    /**
     * After flashWaitTime, three 100 ms white flashes start at offsets 0, 200 and 400 ms; at 500
     * ms the cycle restarts from now with a 10 to 20 s wait. A flash only shows if a frame lands
     * inside its window. Thunder rain sets t1 when it starts, so the first wait is the short one.
     */
    private void flash(Graphics g) {
        t2 = System.currentTimeMillis();
        // The flash fills a window-sized rectangle at (0, 0) after drawParticle has undone its
        // shift, so it covers the visible window.
        if (t2 - t1 > flashWaitTime && t2 - t1 < flashWaitTime + 100) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, windowW, windowH);
        } else if (t2 - t1 >= flashWaitTime + 200 && t2 - t1 < flashWaitTime + 300) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, windowW, windowH);
        } else if (t2 - t1 >= flashWaitTime + 400 && t2 - t1 < flashWaitTime + 500) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, windowW, windowH);
        } else if (t2 - t1 >= flashWaitTime + 500) {
            t1 = t2;
            flashWaitTime = getRandInt(10000, 20000);
        }

    }

    private int getRandInt(int n1, int n2) {
        // Returns a value in [n1, n2] inclusive; for (-3, -1) the range is 3 and the result is -3,
        // -2 or -1.
        int tmp = n1 + Math.abs(ran.nextInt()) % (n2 - n1 + 1);
        return tmp;
    }
}
