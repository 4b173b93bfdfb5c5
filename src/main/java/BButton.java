/*
 * Draws a button filling one text row of a Browser: a grey inset fill, or when state is true a
 * black outline around an orange fill, then the title centred at the top. setBrowser places it
 * below the browser's current content, spanning the content width with equal side margins.
 */
import javax.microedition.lcdui.Graphics;

public class BButton extends BComponent {
    private String title;

    public BButton(String title) {
        super(true);
        this.title = title == null ? "" : title;
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(0xa9a9a9);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);

        if (this.state) {
            g.setColor(0);
            g.fillRect(x, y, w, h);
            g.setColor(0xffbd43);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
        g.setColor(0x3e3830);
        g.drawString(title, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

    @Override
    public void setBrowser(Browser browser) {
        this.browser = browser;
        x = browser.getContentX();
        y = (short) (browser.getContentY() + browser.getCurContentH());
        w = (short) (browser.getWidth() - browser.getContentX() * 2);
        h = Tools.FONT_ROW_SPACE;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }
}
