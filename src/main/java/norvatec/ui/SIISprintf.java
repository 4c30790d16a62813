package norvatec.ui;

/**
 * C-style formatting for the configuration texts and event descriptions.
 * Each conversion (%s, %d, %i, %u, %x, %X, %o, %c) takes the next argument in order;
 * flags '-' and '0' and a width are honoured, %% gives a percent sign.
 */
public class SIISprintf {

  public static String sprintf(String fmt, Object[] args) {
    StringBuffer out = new StringBuffer();
    int arg = 0;
    int i = 0;
    while (i < fmt.length()) {
      char c = fmt.charAt(i++);
      // A '%' at the very end is copied as a literal.
      if (c != '%' || i >= fmt.length()) {
        out.append(c);
        continue;
      }
      boolean left = false;
      boolean zero = false;
      // '+', ' ' and '#' are accepted but change nothing.
      for (; i < fmt.length() && "-0+ #".indexOf(fmt.charAt(i)) >= 0; i++) {
        left |= fmt.charAt(i) == '-';
        zero |= fmt.charAt(i) == '0';
      }
      int width = 0;
      for (; i < fmt.length() && Character.isDigit(fmt.charAt(i)); i++)
        width = width * 10 + (fmt.charAt(i) - '0');
      // length modifiers such as l or h change nothing here
      while (i < fmt.length() && "lhL".indexOf(fmt.charAt(i)) >= 0)
        i++;
      // If the format ends before a conversion character, the rest is dropped.
      if (i >= fmt.length())
        break;
      char conv = fmt.charAt(i++);
      if (conv == '%') {
        out.append('%');
        continue;
      }
      // A missing argument becomes null and prints as "null". A non-number under a numeric
      // conversion prints as text.
      Object value = (args != null && arg < args.length) ? args[arg++] : null;
      String text;
      boolean numeric = value instanceof Number;
      // longValue drops any fraction, and negatives print in two's complement: %x of -1 gives
      // sixteen 'f's.
      long n = numeric ? ((Number) value).longValue() : 0;
      switch (conv) {
        case 'd': case 'i': case 'u':
          text = numeric ? Long.toString(n) : String.valueOf(value);
          break;
        case 'x':
          text = numeric ? Long.toHexString(n) : String.valueOf(value);
          break;
        case 'X':
          text = numeric ? Long.toHexString(n).toUpperCase() : String.valueOf(value);
          break;
        case 'o':
          text = numeric ? Long.toOctalString(n) : String.valueOf(value);
          break;
        case 'c':
          text = numeric ? String.valueOf((char) n) : String.valueOf(value);
          break;
        default:
          text = String.valueOf(value);
          // Zero padding applies only to the numeric conversions and %c. %s and unknown
          // conversions pad with spaces.
          zero = false;
      }
      StringBuffer pad = new StringBuffer();
      for (int p = text.length(); p < width; p++)
        pad.append(zero && !left ? '0' : ' ');
      if (left)
        out.append(text).append(pad);
      else if (zero && text.startsWith("-"))
        out.append('-').append(pad).append(text.substring(1));
      else
        out.append(pad).append(text);
    }
    return out.toString();
  }
}
