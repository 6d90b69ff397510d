import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;

/**
 * ComicCanvas - UI canvas untuk aplikasi komik GIR
 * Menggunakan state machine untuk berbagai layar UI
 */
public final class ComicCanvas extends Canvas {

    // Referensi ke MIDlet utama
    private NewComic033 app = null;

    // Tampilan layar
    private static Display display = null;

    // Buffer gambar semi-transparan di belakang teks
    private Image buffer = null;

    // === KONSTANTA GAYA TEKS ===
    private static int textY = 190;      // Posisi Y teks
    private static int region = 1;        // Bahasa: 1=Inggris, 2=Mandarin sederhana, 3=Mandarin tradisional, 4=Melayu

    // === WARNA TEKS ===
    private static int BLACK      = 0x00000000;

    // === ID GAMBAR ===
    private Image screenImage = null;      // Gambar layar saat ini
    private Image imageOne = null;        // Gambar pertama
    private Image imageTwo = null;        // Gambar kedua
    private Image overlayImage = null;     // Gambar overlay (efek)
    private Image penImage = null;         // Gambar kuas/pen
    private Image tempImage = null;         // Gambar sementara
    private Image crawlImageOne = null;     // Gambar animasi transisi (frame 1)

    // Grafik untuk menggambar ke screenImage
    private Graphics screenGraphics = null;
    private Image crawlImageTwo = null;    // Gambar animasi transisi (frame 2)

    // Sprite
    private Sprite pen = null;

    // Konstanta timer, ukuran, dan posisi
    private int[] timings = {150, 130, 100, 14, 54, 100, 10, 4, 60, 100, 30, 60, 0, 5, 42, 10, 160};

    // Animasi transisi (merayap dari bawah layar)
    private boolean crawlPending = false;
    private byte frameCounter = 0;
    private int crawlLimit = 100;
    private int crawlOffset = crawlLimit;

    // === MASUKAN KEYBOARD ===
    private int keyBits = 0;    // Bit 0-22: kode tombol 35-57, bit 23-30: aksi game 1-8, bit 8: softkey kanan, bit 18: softkey kiri

    // === TIMER ===
    private byte waitTimer = (byte) this.timings[9];     // Timer default

    // Tinggi baris font
    private int lineHeight = font.getHeight();

    // Layar: -1=logo, 0=menu utama, 1=layar baca komik, 7=pilih bahasa, 8=tanya suara, 9=layar peringatan
    private byte screenState = -1;    // Default: layar logo

    // Status di dalam layar baca: 0=normal, 8=dialog menu
    private byte subState = 0;

    // === PELACAK HALAMAN KOMIK ===
    private int sceneIndex = 1;    // Indeks baris saat ini di data
    private int pageIndex = 1;    // Indeks halaman gambar saat ini

    // Musik latar belakang
    private SoundTrack music = null;

    // === PILIHAN MENU ===
    private byte menuSelection = 0;     // Indeks menu utama yang dipilih

    // Teks label menu dalam berbagai bahasa
    private static String[] menuLabels = {
        "<< Start >>",      // Inggris: mulai
        "<< Exit >>",        // Inggris: keluar
        "<< 开始惊魂 >>",  // Mandarin sederhana: mulai
        "<< 离开鬼地方 >>",  // Mandarin sederhana: keluar
        "<< 開始驚魂 >>",  // Mandarin tradisional: mulai
        "<< 離開鬼地方 >>",  // Mandarin tradisional: keluar
        "<< Bermula >>",  // Melayu: mulai
        "<< Tamat >>"      // Melayu: keluar
    };

    // Label dialog menu di layar baca dalam berbagai bahasa
    private static String[] dialogLabels = {
        "Cont",      // Inggris: lanjutkan
        "Menu",       // Inggris: menu
        "继续",      // Mandarin: lanjutkan
        "离开",      // Mandarin: keluar
        "继续",      // Mandarin: lanjutkan
        "离开",      // Mandarin: keluar
        "Terus",      // Melayu: teruskan
        "Menu"        // Melayu: menu
    };

    // Lebar teks label
    private int[] labelWidths = new int[3];

    // Daftar nama gambar halaman komik
    private static String[] imageSuffixes = {
        "", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "10", "13", "13"
    };

    // Indeks baris terakhir dalam data teks
    private int maxScene = 53;

    // === FLAG STATE ===
    private boolean needsReload = true;         // Perlu muat ulang gambar
    private boolean advancePending = false;    // Tombol kanan berikutnya memulai animasi transisi
    // Pada pergantian scene: apakah scene berikutnya harus dianggap sebagai MAJU (+1) atau MUNDUR (-1)
    private boolean forward = true;

    // === LAYOUT TEKS MULTI-BARIS ===
    private boolean textDirty = true;      // Posisi teks perlu di-recompute
    
    private boolean scriptLoaded = false;
    private boolean typing = true;
    private int charCount = 0;     // Karakter yang telah digambar di layar
    private String script = null;        // Teks penuh dari sumber
    private String[] lines = null;    // Array baris yang telah di-wrap
    private int[] lineEnds = null;        // Posisi akhir karakter untuk setiap baris

    // === JUMLAH BARIS SELESAI DIKETIK ===
    private byte linesDrawn = 0;

    // === PILIHAN MENU SUB (untuk layar bahasa) ===
    private byte selectedItem = 1;        // Indeks menu yang dipilih

    // Posisi scroll (untuk teks panjang)
    private byte scrollLine = 0;
    private byte maxScroll = 0;
    // === TIMER EFEK VISUAL ==
    private boolean flashOn = true;        // Efek kedip aktif
    private byte flashTimer = (byte) this.timings[2];           // Timer untuk durasi flash

    // Timer animasi pen
    private byte spriteTimer = 0;        // Timer pergantian animasi pen

    // === ANIMASI MUNCUL DIALOG MENU ===
    private byte slideOffset = 0;        // Sisa pergeseran kotak dialog

    // === AREA TEKS ===
    private int bottomBarHeight = 95;

    // === KONTROL PENGETIKAN ===
    private byte typeSpeed = 2;         // Frame tunggu antara karakter (slower)
    private byte typeDelay = 0;         // Timer pendelay typing

    // Pilihan di dialog menu (true = kembali ke menu, false = lanjutkan)
    private boolean menuChoice = true;

    // Font kecil sistem untuk teks
    private static Font font = Font.getFont(0, 0, 8);

    // Konstruktor
    public ComicCanvas(NewComic033 app, Display display) {
        this.app = app;
        this.display = display;

        // Set tampilan
        display.setCurrent(this);
        this.setFullScreenMode(true);

        // Musik latar: MIDI diulang terus
        this.music = new SoundTrack();
        InputStream stream = this.music.getClass().getResourceAsStream("/16.mid");
        try {
            this.music.player = Manager.createPlayer(stream, "audio/midi");
            // A loop count of -1 repeats the MIDI forever. Any failure to create the player is
            // ignored, so music.player may stay null.
            this.music.player.setLoopCount(-1);
        } catch (Exception e) {
        }

        // The strip is three font lines tall. It is filled black, and then every opaque black
        // pixel is swapped for 0x77000000 to make a semi-transparent band behind the text.
        this.buffer = Image.createImage(getWidth(), lineHeight * 3);
        Graphics g = buffer.getGraphics();
        g.setColor(BLACK);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        int[] image = new int[buffer.getWidth() * buffer.getHeight()];
        buffer.getRGB(image, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
        replaceSolidBlack(image, 0x77000000);
        // Passing true keeps the alpha channel. Without it the band would be drawn fully opaque.
        buffer = Image.createRGBImage(image, buffer.getWidth(), buffer.getHeight(), true);
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);

        // Perhitungan posisi teks berkala
        if (this.textDirty) {
            if (this.scriptLoaded) {
                // Ambil baris naskah sesuai scene saat ini
                int start = 1;
                int currentLine = 1;
                String row = null;

                // A scene with no '\n' after it leaves row null, so the substring call below
                // throws. The data file must end each line, including the last one, with a
                // newline.
                for (int l = 0; l < this.script.length(); l++) {
                    if (this.script.charAt(l) == '\n') {
                        if (currentLine == this.sceneIndex) {
                            // The row ends at l - 1, which drops the character just before
                            // '\n'. This assumes CRLF line endings. Text starts at index 1, so for
                            // scene 1 the first character of the file is skipped too.
                            row = this.script.substring(start, l - 1);
                            break;
                        }
                        currentLine++;
                        start = l + 1;
                    }
                }

                // Tanda '#' di awal baris: ganti halaman gambar
                if (row.substring(0, 1).equals("#")) {
                    row = row.substring(1);
                    // Bergerak ke halaman komik berikutnya (gambar) hanya saat maju
                    this.needsReload = true;
                    if (this.forward) {
                        // The page moves forward at most to the last entry of imageSuffixes. Once
                        // there, a further '#' steps it back by one.
                        if (this.pageIndex < imageSuffixes.length - 1) {
                            this.pageIndex++;
                        } else if (this.pageIndex > 1) {
                            this.pageIndex--;
                        }
                    }
                } else if (row.substring(0, 1).equals(">")) {
                    // Tanda '>': tombol kanan berikutnya memulai animasi transisi.
                    // Saat mundur, kembali juga satu halaman gambar.
                    if (this.forward) {
                        this.advancePending = true;
                    } else {
                        this.advancePending = true;
                        this.needsReload = true;
                        if (this.pageIndex > 1) {
                            this.pageIndex--;
                        }
                    }
                    row = row.substring(1);
                }

                // Hitung ulang pemberhentian baris sesuai bahasa
                if (screenState == 1) {
                    if (region == 1 || region == 4) {
                        // Bahasa berhuruf Latin: potong di spasi, jeda berdasarkan lebar piksel
                        // Lebar baris maksimum: lebar layar - margin
                        int maxW = getWidth() - 10;
                        Vector segs = new Vector();
                        int currentW = 0, lastSpace = 0, startIdx = 0;
                        int i;
                        for (i = 0; i < row.length(); i++) {
                            char ch = row.charAt(i);
                            if (ch == ' ') lastSpace = i;
                            currentW += font.charWidth(ch);
                            // When a line gets too wide it is cut at the last space, and scanning
                            // restarts from that space. The space is kept at the start of the next
                            // part, so lineEnds still add up to the full row length.
                            if (currentW >= maxW) {
                                // If there is no space since startIdx, lastSpace can be less than
                                // or equal to startIdx. This gives an empty part, or a substring
                                // that throws.
                                segs.addElement(row.substring(startIdx, lastSpace));
                                startIdx = lastSpace;
                                currentW = 0;
                                i = lastSpace;
                            }
                        }
                        // i equals row.length() here, so the rest of the text becomes the final
                        // part.
                        segs.addElement(row.substring(startIdx, i));

                            // Konversi ke array String
                            String[] parts = new String[segs.size()];
                            int totalChars = 0;
                            // lineEnds[j] is the running character total through part j. For parts
                            // of 10, 8 and 5 characters it is 10, 18, 23. drawText compares
                            // charCount against these values.
                            lineEnds = new int[segs.size()];
                            for (int j = 0; j < segs.size(); j++) {
                                parts[j] = (String) segs.elementAt(j);
                                totalChars += parts[j].length();
                                lineEnds[j] = totalChars;
                            }
                            lines = parts;
                        }
                       else { // Bahasa Mandarin: potong per karakter
                       // wrapText also overwrites lineEnds as a side effect, so lines and lineEnds
                       // stay in step.
                       lines = wrapText(row);
                    }
                    // The layout is only rebuilt while screenState is 1. On other screens
                    // textDirty stays true until reading starts.
                    this.textDirty = false;

                    // Mulai animasi pengetikan dari karakter pertama
                    this.typing = true;

                    // Reset posisi gulir pada scene baru
                    this.maxScroll = 0;
                    this.scrollLine = 0;
                }
            }
        }

        // Hapus latar belakang
        graphics.setColor(BLACK);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        switch(this.screenState) {
            case 9:
                // Layar peringatan
                if (this.needsReload) {
                    this.needsReload = false;
                    try {
                        this.screenImage = Image.createImage(getWidth(), getHeight());
                        this.screenGraphics = this.screenImage.getGraphics();
                        this.screenGraphics.setColor(BLACK);
                        this.screenGraphics.fillRect(0, 0, this.screenImage.getWidth(), this.screenImage.getHeight());
                        this.tempImage = Image.createImage("/warn2.png");
                        this.screenGraphics.drawImage(this.tempImage, (getWidth() - this.tempImage.getWidth()) / 2, 60, Graphics.TOP | Graphics.LEFT);
                        int warnHeight = this.tempImage.getHeight();
                        this.tempImage = Image.createImage("/warn1.png");
                        this.screenGraphics.drawImage(this.tempImage, (getWidth() - this.tempImage.getWidth()) / 2, warnHeight + 60 + 30, Graphics.TOP | Graphics.LEFT);
                        this.tempImage = null;
                    } catch (Exception e) {
                    }
                }

                graphics.drawImage(this.screenImage, (getWidth() - this.screenImage.getWidth()) / 2, (getHeight() - this.screenImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    
                // Each screen is one paint. The warning shows for timings[9] (100) frames, then
                // goes to language selection. This relies on repaints being driven from outside.
                if (this.waitTimer > 0) {
                    this.waitTimer--;
                    break;
                }

                // The timer is reset before leaving the screen, so the next timed screen gets the
                // full count again.
                this.waitTimer = (byte) this.timings[9];
                this.screenState = 7;
                this.needsReload = true;
                return;
            case -1:
                // Layar logo
                if (this.needsReload) {
                    this.needsReload = false;
                    try {
                        this.screenImage = Image.createImage("/logo.png");
                    } catch (Exception e) {
                    }
                }
                graphics.drawImage(this.screenImage, (getWidth() - this.screenImage.getWidth()) / 2, (getHeight() - this.screenImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                if (this.waitTimer > 0) {
                    this.waitTimer--;
                    break;
                }

                // The logo leads to the warning screen (9), which then leads to language selection
                // (7).
                this.waitTimer = (byte) this.timings[9];
                this.screenState = 9;
                this.needsReload = true;
                return;
            case 1:
                // Layar baca komik
                if (this.needsReload) {
                    this.needsReload = false;
                    try {
                        // Muat gambar baru
                        this.screenImage = Image.createImage(320, 240);
                        this.tempImage = Image.createImage("/GIR" + imageSuffixes[this.pageIndex] + "-320x240.png");
                        this.screenGraphics = this.screenImage.getGraphics();
                        this.screenGraphics.drawImage(this.tempImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // Tempel gambar tambahan pada halaman tertentu
                        if (this.pageIndex == 11) {
                            this.tempImage = Image.createImage("/GIR12-320x240.png");
                            this.screenGraphics.drawImage(this.tempImage, 70, 0, Graphics.TOP | Graphics.LEFT);
                        } else if (this.pageIndex == 13) {
                            this.tempImage = Image.createImage("/GIR14-320x240.png");
                            this.screenGraphics.drawImage(this.tempImage, 75, 0, Graphics.TOP | Graphics.LEFT);
                        }
                        this.tempImage = null;
                    } catch (Exception e) {
                    }
                }

                // Gambar latar belakang
                graphics.drawImage(this.screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                // Gambar overlay berkedip pada halaman tertentu
                drawOverlay(graphics);

                // Gambar teks dialog
                drawText(graphics, 0xFFCACACA);

                // Gambar animasi pen dan posisi
                if (this.typing) {
                    // Pen menulis bergerak mengikuti jumlah karakter
                    this.pen.setFrame(0);
                    // The pen moves 3 px per character and wraps every 10 characters. For example,
                    // charCount 23 puts it at x = 25 + 3*3 = 34.
                    int xPos = 25 + (this.charCount % 10) * 3;
                    this.pen.setPosition(xPos, this.timings[12]);
                    this.pen.paint(graphics);
                    graphics.setColor(0xff0000);
                    graphics.drawLine(25, this.timings[12] + this.pen.getHeight(), xPos, this.timings[12] + this.pen.getHeight());
                } else {
                    if (this.spriteTimer > 0) {
                        // The pen frame changes only on the one frame when the counter equals
                        // timings[10] (30). The counter resets to timings[11] (60) after it runs
                        // out.
                        if (this.spriteTimer == this.timings[10]) {
                            int frame = (this.subState == 1) ? 2 : 3;
                            this.pen.setFrame(frame);
                        }
                        this.spriteTimer--;
                    } else {
                        this.spriteTimer = (byte) this.timings[11];
                        this.pen.setFrame(1);
                        this.pen.setPosition(40, this.timings[13]);
                    }
                    this.pen.paint(graphics);
                }

                // Menu subState dan dialog
                switch (this.subState) {
                    case 8:
                        // Dialog menu (lanjutkan / kembali ke menu utama)
                        byte boxHeight = (byte) ((this.timings[5] - this.slideOffset) / 3);

                        graphics.setColor(BLACK);
                        graphics.fillRoundRect(
                            getWidth() - (this.timings[5] - this.slideOffset) - 3,
                                getHeight() - boxHeight - 3,
                                this.timings[5] - this.slideOffset,
                                boxHeight, 10, 10);
                        graphics.setColor(0x00FF00);
                        graphics.drawRoundRect(
                            getWidth() - (this.timings[5] - this.slideOffset) - 3,
                                getHeight() - boxHeight - 3,
                                this.timings[5] - this.slideOffset,
                                boxHeight, 10, 10);

                        // The labels appear only once the box has nearly finished sliding in, at
                        // slideOffset 10 or less.
                        if (this.slideOffset <= this.timings[6]) {
                            if (this.menuChoice) {
                                graphics.setColor(0x4D4D4D);
                                // Labels come in pairs per language: index (region-1)*2 is
                                // "continue" and the next is "menu". Shift binds looser than
                                // minus, so this is (region - 1) << 1.
                                graphics.drawString(dialogLabels[region - 1 << 1],
                                    getWidth() - (this.timings[5] - this.slideOffset) + 2,
                                    getHeight() - boxHeight + 2,
                                    Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(0x00FF00);
                                graphics.drawString(dialogLabels[(region - 1 << 1) + 1],
                                    getWidth() - (this.timings[5] - this.slideOffset) + 2 + 50,
                                    getHeight() - boxHeight + 2,
                                    Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.setColor(0x00FF00);
                                graphics.drawString(dialogLabels[region - 1 << 1],
                                    getWidth() - (this.timings[5] - this.slideOffset) + 2,
                                    getHeight() - boxHeight + 2,
                                        Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(0x4D4D4D);
                                graphics.drawString(dialogLabels[(region - 1 << 1) + 1],
                                    getWidth() - (this.timings[5] - this.slideOffset) + 2 + 50,
                                    getHeight() - boxHeight + 2,
                                    Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        // Geser kotak dialog masuk
                        if (this.slideOffset > 0) {
                            // slideOffset goes 100, 96, ..., 4, 0, then stops at zero.
                            this.slideOffset -= this.timings[7];
                        }
                        break;
                    default:
                        // Pembaruan animasi teks
                        if (this.typeDelay > 0) {
                            this.typeDelay--;
                        } else {
                            this.typeDelay = this.typeSpeed;
                            // While the menu dialog is open, typing is paused. Otherwise one
                            // character appears every typeSpeed + 1 frames.
                            this.charCount++;
                        }
                        break;
                }

                // Animasi transisi merayap
                if (this.crawlPending) {
                    // startCrawl sets crawlOffset to -(height) - 100. It then climbs 4 per frame
                    // until it reaches crawlLimit, so the crawl covers height + 200 pixels.
                    startCrawl();
                    this.crawlPending = false;
                }
                if (this.crawlOffset < this.crawlLimit) {
                    this.crawlOffset += 4;
                    int yPos;
                    
                    // yPos stays negative while crawling, so the black cover and images slide up
                    // from below the screen.
                    if ((yPos = this.crawlOffset-this.crawlLimit) > 0) {
                        yPos = 0;
                    }

                    graphics.setColor(BLACK);
                    graphics.fillRect(0, yPos, getWidth(), 245);
                    // Frames 7-15 of each 16 show the first crawl image and frames 0-6 show the
                    // second, which makes the crawl flicker.
                    if (this.frameCounter % 16 >= 7) {
                        graphics.drawImage(this.crawlImageOne, 0, yPos + getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(this.crawlImageTwo, 0, yPos + getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    this.frameCounter++;
                    // The scene moves forward only when the crawl ends. Clearing the images lets
                    // them be reloaded by the next startCrawl.
                    if (this.crawlOffset >= this.crawlLimit) {
                        // Animasi selesai: pindah ke scene berikutnya
                        advanceScene();
                        this.crawlImageTwo = null;
                        this.crawlImageOne = null;
                        this.frameCounter = 0;
                    }
                }

                // Tangani input
                handleInput();

                return;
            case 0:
                // Layar menu utama
                if (this.needsReload) {
                    this.needsReload = false;
                        // Perhitungan posisi dinamis
                    this.bottomBarHeight = this.lineHeight + 4;

                    try {
                        // Muat gambar layar baru
                        this.screenImage = Image.createImage(320, 240);
                        this.screenGraphics = this.screenImage.getGraphics();
                        this.screenGraphics.setColor(BLACK);
                        this.screenGraphics.fillRect(0, 0, this.screenImage.getWidth(), this.screenImage.getHeight());

                        // Gambar tajuk
                        this.tempImage = Image.createImage("/title" + (region == 3 ? "2" : String.valueOf(region)) + ".png");
                        this.screenGraphics.drawImage(this.tempImage, (getWidth() - this.tempImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);

                        // Gambar sampul di bawah tajuk
                        int headerHeight = this.tempImage.getHeight();
                        this.tempImage = Image.createImage("/GIR-C-320x240.png");
                        this.screenGraphics.drawImage(this.tempImage, 0, headerHeight, Graphics.TOP | Graphics.LEFT);
                        this.tempImage = null;

                        this.penImage = Image.createImage("/pen.png");
                        // The pen sheet is four equal frames laid out side by side. Frames 0-3 are
                        // picked in the reading screen.
                        this.pen = new Sprite(this.penImage, this.penImage.getWidth() / 4, this.penImage.getHeight());
                        this.penImage = null;

                        // labelWidths[0] is measured here and again whenever LEFT/RIGHT change
                        // menuSelection, so the label shown is always centred.
                        char[] labelChars = menuLabels[this.menuSelection + (region - 1 << 1)].toCharArray();
                        this.labelWidths[0] = font.charsWidth(labelChars, 0, labelChars.length);

                    } catch (Exception e) {
                    }
                }

                // Gambar latar belakang
                graphics.drawImage(this.screenImage, 0, (getHeight() - this.screenImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                // Kotak label menu
                graphics.fillRect(0, getHeight() - this.bottomBarHeight,
                    getWidth(), this.bottomBarHeight);

                // Gambar bayangan teks
                graphics.setColor(BLACK);
                graphics.drawString(menuLabels[this.menuSelection + (region - 1 << 1)],
                    (getWidth() - this.labelWidths[0]) / 2 + 1,
                    getHeight() - this.bottomBarHeight + 2,
                    Graphics.TOP | Graphics.LEFT);

                // Gambar teks
                graphics.setColor(0xFFFFFF);
                graphics.drawString(menuLabels[this.menuSelection + (region - 1 << 1)],
                    (getWidth() - this.labelWidths[0]) / 2,
                    getHeight() - this.bottomBarHeight + 1,
                    Graphics.TOP | Graphics.LEFT);

                // Tangani input
                handleInput();
                return;
            case 7:
                // Layar pilih bahasa
                if (this.needsReload) {
                    this.needsReload = false;
                    try {
                        // Muat gambar menu
                        this.imageOne = Image.createImage("/asklang.png");
                        this.imageTwo = Image.createImage("/lang.png");
                    } catch (Exception e) {
                    }
                }

                // Gambar gambar menu
                graphics.drawImage(this.imageOne, (getWidth() - this.imageOne.getWidth()) / 2, 20, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.imageTwo, (getWidth() - this.imageTwo.getWidth()) / 2, 
                    (getHeight() - this.imageOne.getHeight()) / 2 + this.imageOne.getHeight() - 20, 
                    Graphics.TOP | Graphics.LEFT);

                // Gambar item yang dipilih (indeks 1-4)
                graphics.setColor(0xFFFF00);
                graphics.drawRoundRect((getWidth() - this.imageTwo.getWidth()) / 2 - 2, 
                    (getHeight() - this.imageOne.getHeight()) / 2 + this.imageOne.getHeight() - 24 + (this.selectedItem - 1) * 24, 
                    this.imageTwo.getWidth() + 2, 20, 10, 10);

                // Tangani input
                    handleInput();
                    return;
            case 8:
                // Layar tanya suara (ya / tidak)
                if (!this.scriptLoaded) {
                    if (region >= 1 && region <= 4) {
                        // The script file is chosen from region 1-4. It is loaded again whenever
                        // scriptLoaded is cleared by picking a language.
                        this.script = readResource("/data00" + region + ".txt");
                    }
                    this.scriptLoaded = true;
                }

                if (this.needsReload) {
                    this.needsReload = false;
                    try {
                        // Muat gambar yang diperlukan
                        this.imageOne = Image.createImage("/voice.png");
                        this.imageTwo = Image.createImage("/yes.png");
                        this.overlayImage = Image.createImage("/no.png");
                    } catch (Exception e) {
                    }
                }

                // Gambar pertanyaan
                graphics.drawImage(this.imageOne, (getWidth() - this.imageOne.getWidth()) / 2, 
                    (getHeight() - this.imageOne.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                // Gambar gambar ya
                graphics.drawImage(this.imageTwo, 2, getHeight() - this.imageTwo.getHeight() - 2, 
                    Graphics.TOP | Graphics.LEFT);

                // Gambar gambar tidak
                graphics.drawImage(this.overlayImage, getWidth() - this.overlayImage.getWidth() - 2, 
                    getHeight() - this.overlayImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);

                // Tangani input
                handleInput();
                return;
            default:
                return;
        }
    }

    /**
     * advanceScene - Pindah ke scene berikutnya; setelah scene terakhir kembali ke menu utama.
     */
    private void advanceScene() {
        // Scene terakhir: kembali ke menu utama dan mulai dari awal
        if (this.sceneIndex == this.maxScene) { 
            this.needsReload = true;
            this.screenState = 0;
            this.sceneIndex = 1;    // reset ke baris komik pertama
            this.pageIndex = 1;    // Reset juga ke gambar komik pertama
        } else if (this.sceneIndex <= this.maxScene) {
            this.sceneIndex++;
        } else {
            this.sceneIndex = 1;
        }

        this.textDirty = true;
        this.charCount = 0;
        // Tandai maju agar tanda '#' memajukan halaman gambar
        this.forward = true;

        // Hapus overlay dan reset pen sehingga tidak ada status lama yang terbawa melalui pergeseran
        this.overlayImage = null;
        this.spriteTimer = 0;
    }

    private void drawOverlay(Graphics graphics) {
        // Pages with no overlay set overlayImage to null again, so the lookup is repeated every
        // frame on those pages.
        if (overlayImage == null) {
            try {
                if (pageIndex == 5) {
                    overlayImage = Image.createImage("/GIR05a-320x240.png");
                } else if (pageIndex == 6) {
                    overlayImage = Image.createImage("/GIR06a-320x240.png");
                } else if (pageIndex == 8) {
                    overlayImage = Image.createImage("/GIR08b-320x240.png");
                } else if (pageIndex == 10) {
                    overlayImage = Image.createImage("/GIR10a-320x240.png");
                } else {
                    overlayImage = null;
                }
            } catch (Exception err) {
              err.printStackTrace();
            }
        }
        if (overlayImage != null) {
            // The flash cycle is 101 frames long and flips flashOn at the end. The overlay shows
            // only in the last 50 frames of a cycle while flashOn is true, which is every other
            // cycle.
            if (flashTimer > 0) {
                flashTimer--;
            } else {
                flashOn = !flashOn;
                flashTimer = (byte) this.timings[2];
            }
            if (pageIndex == 5) {
                if (flashOn && flashTimer < 50) {
                    graphics.drawImage(overlayImage, 72, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (pageIndex == 6) {
                if (flashOn && flashTimer < 50) {
                    graphics.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (pageIndex == 8) {
                if (flashOn && flashTimer < 50) {
                    graphics.drawImage(overlayImage, 73, 0, Graphics.TOP | Graphics.LEFT);
                    // The vibration fires once per visible flash, at a fixed count within that
                    // flash.
                    if (flashTimer == 48) {
                        display.vibrate(500);
                    }
                }
            } else if (pageIndex == 10) {
                if (flashOn && flashTimer < 50) {
                    graphics.drawImage(overlayImage, 71, 0, Graphics.TOP | Graphics.LEFT);
                    if (this.flashTimer == 2) {
                        display.vibrate(500);
                    }
                }
            }
        }
    }

    private void drawText(Graphics graphics, int color) {
        graphics.drawImage(buffer, 0, textY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(color);
        // Hitung jumlah baris yang sudah selesai diketik
        for (int i = 0; i < lineEnds.length; i++) {
            // linesDrawn counts lines whose end has been passed. It is reset to 0 at the end of
            // each call, so it is rebuilt every frame.
            if (charCount > lineEnds[i]) {
                linesDrawn++;
            }
        }

        // The text scrolls one line per frame while the next line would go past the bottom of the
        // screen. It only does this during typing.
        if ((textY + (linesDrawn * lineHeight) + lineHeight) - (scrollLine * lineHeight) > getHeight() &&
            this.typing == true) {
        scrollLine++; // Gulir otomatis saat teks melewati bawah layar
        }

        for (int i = this.scrollLine; i < linesDrawn; i++) {
            graphics.drawString(lines[i], 7, (textY + (i * lineHeight)) - (scrollLine * lineHeight), Graphics.TOP | Graphics.LEFT);
        }
        // Gambar baris yang sedang diketik
        for (int j = 0; j < lines.length; j++) {
            if (linesDrawn == j && j == 0) {
                graphics.drawString(lines[j].substring(0, charCount), 7, (textY + (j * lineHeight)) - (scrollLine * lineHeight), Graphics.TOP | Graphics.LEFT);
            } else if (linesDrawn == j) {
                // The line being typed shows charCount minus the end of the previous line. With
                // lineEnds {10, 18} and charCount 13, line 1 shows 3 characters.
                graphics.drawString(lines[j].substring(0, charCount - lineEnds[j - 1]), 7, (textY + (j * lineHeight)) - (scrollLine * lineHeight), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Typing stops only when charCount exactly equals the total length. maxScroll records how
        // far the reader may scroll back down.
        if (this.charCount == lineEnds[lineEnds.length-1]) {
            this.typing = false;
            this.maxScroll = this.scrollLine;
        }
        this.linesDrawn = 0;
    }

    private String readResource(String resource) {
        InputStream stream = this.getClass().getResourceAsStream (resource);
        StringBuffer buf = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int ch;
            while ((ch = reader.read ()) >= 0) {
                buf.append((char) ch);
            }
            reader.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
        return buf.toString();
    }

    private String[] wrapText(String text) {
        Vector parts = new Vector();
        int charPosition = 0;
        int startIdx = 0;
        int lineWidth = 0;
        for (int idx = 0; idx < text.length(); idx++) {
            // charPosition always ends equal to text.length(), so the last part runs to the end of
            // the string.
            charPosition++;
            lineWidth += font.charWidth(text.charAt(idx));
            // Chinese text breaks at any character once the width reaches the screen width minus
            // 30. No space is needed.
            if (lineWidth >= getWidth() - 30) {
                parts.addElement(text.substring(startIdx, idx));
                startIdx = idx;
                lineWidth = 0;
            }
        }
        parts.addElement(text.substring(startIdx, charPosition));
        String[] lines = new String[parts.size()];
        lineEnds = new int[parts.size()];
        int totalCharCount = 0;
        for (int i = 0; i < parts.size(); i++) {
            lines[i] = (String) parts.elementAt(i);
            totalCharCount += lines[i].length();
            lineEnds[i] = totalCharCount;
        }
        return lines;
    }

    private void startCrawl() {
        // Starting below -height means the crawl has a delay of crawlLimit pixels before the
        // images fully cover the screen.
        this.crawlOffset = -1 * getHeight() - this.crawlLimit;
        try {
            this.crawlImageOne = Image.createImage("/crawl1.png");
            this.crawlImageTwo = Image.createImage("/crawl2.png");
        } catch (Exception err) {
        }
    }

    /**
     * handleInput - Proses input keyboard pengguna berdasarkan state saat ini.
     */
    private void handleInput() {
        // The key bits are read and cleared in one step, so each press is handled once. Presses
        // that arrive between frames pile up in the bits until the next paint.
        int keys = this.keyBits;
        this.keyBits = 0;

        // Masker bit tombol (lihat keyPressed)
        int UP_KEY    = 0x808000;    // tombol 2 / UP
        int DOWN_KEY  = 0x10200000;  // tombol 8 / DOWN
        int LEFT_KEY  = 0x1020000;   // tombol 4 / LEFT
        int RIGHT_KEY = 0x8180000;   // tombol 6 / tombol 7 / RIGHT
        int BACK_KEY  = 0x840000;    // tombol 5 / softkey kiri
        int EXIT_KEY  = 0x20000100;  // softkey kanan
        // 0x40040000 is bit 18 (KEY_NUM5 or the left softkey) plus bit 30 (FIRE). BACK_KEY shares
        // bit 18 and is tested first, but only on screen 8; elsewhere that bit picks here.
        int MENU_KEY  = 0x40040000;  // tombol 5 / softkey kiri / FIRE

        // Only the first matching mask in this order is handled; every branch returns, BACK_KEY only
        // on screen 8. A frame that has both UP and FIRE handles only UP, and FIRE is lost because
        // the bits were cleared.
        if ((keys & UP_KEY) != 0) {
            // Up - kurangi baris (atas)
            switch(this.screenState) {
                case 1: // Menu komik: baris ke atas
                    if (this.scrollLine > 0 && this.typing == false) {
                        this.scrollLine--;
                    }
                    break;

                case 7: // Menu bahasa: navigasi ke atas
                    if (this.selectedItem < 2) {
                        this.selectedItem = 4;
                    } else {
                        this.selectedItem--;
                    }
                    break;

            }
            return;
        }

        if ((keys & DOWN_KEY) != 0) {
            // Down - tambah baris (bawah)
            switch(this.screenState) {
                case 1: // Menu komik: baris ke bawah
                    if (this.scrollLine < this.maxScroll && this.typing == false) {
                        this.scrollLine++;
                    }
                    break;

                case 7: // Menu bahasa: navigasi ke bawah
                    if (this.selectedItem > 3) {
                        this.selectedItem = 1;
                    } else {
                            this.selectedItem++;
                    }
                    break;

            }
            return;
        }

        if ((keys & LEFT_KEY) != 0) {
            // Kiri - mundur satu scene atau ganti pilihan
            if (this.subState == 0) {
                switch(this.screenState) {
                    case 0: // Main Menu
                        if (this.menuSelection == 0) {
                            this.menuSelection = 1;
                        } else {
                            this.menuSelection = 0;
                        }
                        this.labelWidths[0] = font.stringWidth(menuLabels[this.menuSelection + (region - 1 << 1)]);
                        break;
                    case 1: // Komik: mundur satu scene
                        // Going back is allowed only after a scene has finished typing. forward =
                        // false makes '#' leave the page alone and '>' step the page back.
                        if (!this.typing) {
                                // Kurangi indeks baris komik (hanya jika tidak di awal)
                                if (this.sceneIndex > 1) {
                                    this.sceneIndex--;
                                } else {
                                    this.sceneIndex = 1;
                                }
                                this.textDirty = true;
                                this.charCount = 0;
                                this.forward = false;
                                this.overlayImage = null;
                                this.spriteTimer = 0;
                            }
                            break;
                    case 7: // Menu bahasa: navigasi ke atas
                            if (this.selectedItem < 2) {
                                this.selectedItem = 4;
                            } else {
                                this.selectedItem--;
                            }
                        break;
                }
            } else if (this.subState == 8 && this.screenState == 1) {
                menuChoice = !menuChoice;
            }
            return;
        }

        if ((keys & RIGHT_KEY) != 0) {
            // Kanan - maju satu scene atau ganti pilihan
            if (this.subState == 0) {
                switch(this.screenState){
                    case 0: // Main Menu
                        if (this.menuSelection == 0) {
                            this.menuSelection = 1;
                        } else {
                            this.menuSelection = 0;
                        }
                        this.labelWidths[0] = font.stringWidth(menuLabels[this.menuSelection + (region - 1 << 1)]);
                     break;
                    case 1: // Komik: maju satu scene
                        if (!this.typing) {
                            if (this.advancePending) {
                                // Mulai animasi transisi sesuai tanda '>'
                                this.crawlPending = true;
                                this.advancePending = false;
                            } else {
                                // Hanya maju jika animasi saat ini selesai untuk mencegah penumpukan
                                if (this.crawlOffset >= this.crawlLimit) {
                                    advanceScene();
                                }
                            }
                        }
                        break;
                    case 7: // Menu bahasa: navigasi ke bawah
                            if (this.selectedItem > 3) {
                                this.selectedItem = 1;
                            } else {
                                this.selectedItem++;
                            }
                        break;
                }
            } else if (this.subState == 8 && this.screenState == 1) {
                menuChoice = !menuChoice;
            }
            return;
        }

        if ((keys & BACK_KEY) != 0) {
            switch(this.screenState) {
                case 8: // Layar suara: nyalakan musik, ke menu utama
                    this.music.restart();
                    this.screenState = 0;
                    this.needsReload = true;
                    return;
            }
        }

        if ((keys & EXIT_KEY) != 0) {
            // Softkey kanan - variasi tergantung pada konteks
            switch(this.screenState) {
                case 1:
                    // Buka dialog menu
                    this.subState = 8;
                    // The dialog starts fully shrunk, with slideOffset equal to timings[5], and
                    // grows over the following frames.
                    this.slideOffset = (byte) this.timings[5];
                    break;
                case 8:
                    // Layar suara: tanpa musik, ke menu utama
                    try {
                        if (this.music.player != null) {
                            this.music.player.stop();
                        }
                    } catch (Exception err) {
                    }

                    this.screenState = 0;
                    this.needsReload = true;
                    return;
            }
            return;
        }

        if ((keys & MENU_KEY ) != 0) {
            // Tombol pilih
            switch(this.screenState) {
                case 0: // Menu utama
                    if (this.menuSelection == 1) { // Exit
                        try {
                            this.app.destroyApp(true);
                        } catch (Exception e) {
                        }
                    } else { // Start
                        this.screenState = 1;
                        this.needsReload = true;
                            this.overlayImage = null;
                    }
                    break;
                case 7: // Menu bahasa: pilih bahasa dan muat ulang naskah
                    // selectedItem 1-4 maps directly onto the region codes listed beside region.
                    region = this.selectedItem;
                    this.screenState = 8;
                    this.scriptLoaded = false;
                    this.needsReload = true;
                    this.imageOne = null;
                    this.imageTwo = null;
                    this.overlayImage = null;
                    break;
                case 1: // Komik
                    if (this.subState == 1) {
                        this.subState = -1;
                        this.overlayImage = null;
                        this.spriteTimer = 0;
                        this.textDirty = true;
                    } else if (this.subState == 8) {
                        if (!this.menuChoice) {
                            this.subState = 0;
                        } else {
                            // Going back to the menu resets scene, page and the text laid out
                            // for the scene that was left. The next Start then types scene 1 on
                            // the first page from its first character.
                            this.needsReload = true;
                            this.screenState = 0;
                            this.sceneIndex = 1;    // Reset pelacak scene
                            this.pageIndex = 1;    // Reset indeks gambar saat kembali ke menu utama
                            this.subState = 0;
                            this.textDirty = true;
                            this.charCount = 0;
                            this.advancePending = false;
                        }
                    }
                    break;
                case 8: // Layar suara: nyalakan musik, ke menu utama
                    this.music.restart();

                    this.screenState = 0;
                    this.needsReload = true;
                    return;
            }
            return;
        }
    }

    public final void keyPressed(int keyCode) {
        // Softkey kanan (-7) dipetakan ke bit 8
        if (keyCode == -7) {
            // Softkey bits 8 and 18 fall inside the number-key range (bit 8 is keyCode 43, bit 18
            // is KEY_NUM5), so the softkeys and those keys are read as the same input.
            this.keyBits |= (1 << 8);
        }
        // Softkey kiri (-6) dipetakan ke bit 18
        if (keyCode == -6) {
            this.keyBits |= (1 << 18);
        }

        // Kode tombol 35-57 dipetakan ke bit 0-22
        if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9) {
            // Number keys and '*'/'#' fill bits 0-22: KEY_POUND (35) maps to bit 0, KEY_NUM0 (48)
            // to bit 13 and KEY_NUM9 (57) to bit 22. Returning here keeps a number key from also
            // being read as a game action.
            this.keyBits |= (1 << (keyCode - KEY_POUND));
            return;
        }

        // Aksi game 1-8 dipetakan ke bit 23-30
        if (keyCode != 0) {
            int gameAction = this.getGameAction(keyCode);
            if (gameAction >= UP && gameAction <= FIRE) {
                // Game actions UP (1) to FIRE (8) map to bits 23-30, so UP sets 0x800000 and FIRE
                // sets 0x40000000. The masks in handleInput depend on this +22 offset.
                this.keyBits |= (1 << (gameAction + 22));
            }
        }
    }

    /**
     * Ganti semua piksel hitam pekat (0xFF000000) di array dengan warna yang ditentukan.
     */
    private static void replaceSolidBlack(int[] rgb, int color) {
        int len = rgb.length;
        for (int i = 0; i < len; i++) {
            int pixel = rgb[i];
            // Only exact opaque black changes. Any other colour, or black with a different alpha,
            // is left as it is.
            if (pixel == 0xFF000000) {
                pixel = color;
            }
            rgb[i] = pixel;
        }
    }
}
