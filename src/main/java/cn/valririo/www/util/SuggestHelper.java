/*
 * Suggests up to four whole amounts at or above a value below 100, then raises each by a whole
 * number of hundreds. suggestDigit picks a band of round targets, and xiTmp times 100 is added to
 * every target at the end.
 */
package cn.valririo.www.util;

import java.util.ArrayList;
import java.util.List;

public class SuggestHelper {
    public static List<Integer> suggestAmounts(int xiTmp, float suggestDigit) {
        List<Integer> suggests = new ArrayList<>(4);
        // Bands have upper bounds of 1, 5, then each multiple of 5 up to 95, with a last band
        // below 100. A value strictly inside a band first offers the bound itself, a value equal
        // to the bound skips it, and the band's fixed larger amounts follow.
        if (suggestDigit > 0.0F) {
            if (suggestDigit <= 1.0F) {
                // 0.5 offers 1, 5, 10, 20; exactly 1 drops the 1 and appends 50, so there are
                // still four entries.
                if (suggestDigit < 1.0F) {
                    suggests.add(1);
                }
                (suggests).add(5);
                (suggests).add(10);
                (suggests).add(20);
                if (suggestDigit == 1.0F) {
                    (suggests).add(50);
                }
            } else if (suggestDigit <= 5.0F) {
                // Comparisons use the float as passed, so 4.99 lands here and offers 5, 10, 20,
                // 50, while exactly 5 offers 10, 20, 50, 100.
                if (suggestDigit < 5.0F) {
                    (suggests).add(5);
                }
                (suggests).add(10);
                (suggests).add(20);
                (suggests).add(50);
                if (suggestDigit == 5.0F) {
                    (suggests).add(100);
                }
            } else if (suggestDigit <= 10.0F) {
                if (suggestDigit < 10.0F) {
                    (suggests).add(10);
                }
                (suggests).add(20);
                (suggests).add(50);
                (suggests).add(100);
            } else if (suggestDigit <= 15.0F) {
                if (suggestDigit < 15.0F) {
                    (suggests).add(15);
                }
                (suggests).add(20);
                (suggests).add(50);
                (suggests).add(100);
            } else if (suggestDigit <= 20.0F) {
                // An exact 20 yields only 50 and 100; bands that add nothing extra in the exact
                // case shrink by one in the same way.
                if (suggestDigit < 20.0F) {
                    (suggests).add(20);
                }
                (suggests).add(50);
                (suggests).add(100);
            } else if (suggestDigit <= 25.0F) {
                if (suggestDigit < 25.0F) {
                    (suggests).add(25);
                }
                (suggests).add(30);
                (suggests).add(40);
                (suggests).add(50);
                // Exactly 25 swaps the 25 for 100, giving 30, 40, 50, 100.
                if (suggestDigit == 25.0F) {
                    (suggests).add(100);
                }
            } else if (suggestDigit <= 30.0F) {
                if (suggestDigit < 30.0F) {
                    (suggests).add(30);
                }
                (suggests).add(40);
                (suggests).add(50);
                (suggests).add(100);
            } else if (suggestDigit <= 35.0F) {
                if (suggestDigit < 35.0F) {
                    (suggests).add(35);
                }
                (suggests).add(40);
                (suggests).add(50);
                (suggests).add(100);
            } else if (suggestDigit <= 40.0F) {
                if (suggestDigit < 40.0F) {
                    (suggests).add(40);
                }
                (suggests).add(50);
                (suggests).add(100);
            } else if (suggestDigit <= 45.0F) {
                if (suggestDigit < 45.0F) {
                    (suggests).add(45);
                }
                (suggests).add(50);
                (suggests).add(60);
                (suggests).add(100);
            } else if (suggestDigit <= 50.0F) {
                if (suggestDigit < 50.0F) {
                    (suggests).add(50);
                }
                (suggests).add(60);
                (suggests).add(100);
            } else if (suggestDigit <= 55.0F) {
                if (suggestDigit < 55.0F) {
                    (suggests).add(55);
                }
                (suggests).add(60);
                (suggests).add(70);
                (suggests).add(100);
            } else if (suggestDigit <= 60.0F) {
                if (suggestDigit < 60.0F) {
                    (suggests).add(60);
                }
                (suggests).add(70);
                (suggests).add(100);
            } else if (suggestDigit <= 65.0F) {
                if (suggestDigit < 65.0F) {
                    (suggests).add(65);
                }
                (suggests).add(70);
                (suggests).add(80);
                (suggests).add(100);
            } else if (suggestDigit <= 70.0F) {
                if (suggestDigit < 70.0F) {
                    (suggests).add(70);
                }
                (suggests).add(80);
                (suggests).add(100);
            } else if (suggestDigit <= 75.0F) {
                if (suggestDigit < 75.0F) {
                    (suggests).add(75);
                }
                (suggests).add(80);
                (suggests).add(100);
            } else if (suggestDigit <= 80.0F) {
                if (suggestDigit < 80.0F) {
                    (suggests).add(80);
                }
                (suggests).add(90);
                (suggests).add(100);
            } else if (suggestDigit <= 85.0F) {
                if (suggestDigit < 85.0F) {
                    (suggests).add(85);
                }
                (suggests).add(90);
                (suggests).add(100);
            } else if (suggestDigit <= 90.0F) {
                if (suggestDigit < 90.0F) {
                    (suggests).add(90);
                }
                (suggests).add(100);
            } else if (suggestDigit <= 95.0F) {
                // Below 95 this band offers 95 and 100, and exactly 95 offers just 100. Above 95
                // and below 100 only 100 is offered. A value of 100 or more, zero or a negative
                // value matches no band and leaves the list empty.
                if (suggestDigit < 95.0F) {
                    (suggests).add(95);
                }
                (suggests).add(100);
            } else if (suggestDigit < 100.0F) {
                (suggests).add(100);
            }
        }

        // Adds xiTmp * 100 to each entry: xiTmp 1 with suggestDigit 23.5 turns 25, 30, 40, 50 into
        // 125, 130, 140, 150.
        for (int i = 0; i < suggests.size(); ++i) {
            (suggests).set(i, (suggests).get(i) + xiTmp * 100);
        }

        return suggests;
    }
}
