/*
 * Pairs an LCDUI Font with a color, so each drawString sets both on the Graphics before it draws.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class FontRenderer {

  Font font;

  int color;

  FontRenderer(Font font) {
    this.font = font;
  }

  void setColor(int color) {
    this.color = color;
  }

  void drawString(Graphics g, String s, int x, int y, int anchor) {
    g.setFont(font);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  int substringWidth(String s, int start, int length) {
    return font.substringWidth(s, start, length);
  }
}
