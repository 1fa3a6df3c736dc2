/*
 * Drives the real main window through AssertJ Swing and checks what the user sees and what gets
 * written to disk. Each test starts the program through its main method, finds the frame with the
 * robot, then clicks buttons and answers each file chooser and option pane in the order the frame
 * raises them. Test pictures are solid-colour PNGs written into a per-test temporary folder.
 * Assertions read pixels back from the preview label's icon and from exported files.
 */
package cn.telvebex.cmgameiconbuilder.ui;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.assertj.swing.finder.JFileChooserFinder.findFileChooser;
import static org.assertj.swing.finder.JOptionPaneFinder.findOptionPane;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;
import org.assertj.swing.security.ExitCallHook;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest extends AssertJSwingJUnitTestCase {

    /**
     * A fresh folder per test; its root also serves as the directory the open filter must accept
     * and the directory the export chooser must start in.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FrameFixture window;

    @Override
    protected void onSetUp() {
        MainFrame.main(new String[0]);
        // The frame is found through the robot that the base test case sets up, after main has
        // shown it.
        window = WindowFinder.findFrame(MainFrame.class).using(robot());
    }

    @Test
    public void startShowsThePlaceholderAt100x100() {
        JLabel preview = window.label().target();
        assertThat(preview.isShowing()).isTrue();
        // The empty preview is 100x100, the same size every imported icon ends up with.
        assertThat(preview.getSize()).isEqualTo(new Dimension(100, 100));
        assertThat(preview.getIcon().getIconWidth()).isEqualTo(100);
        assertThat(preview.getIcon().getIconHeight()).isEqualTo(100);
    }

    @Test
    public void openDialogListsOnlyPicturesAndFolders() {
        window.button(withText("导入图标")).click();
        FileFilter filter = findFileChooser().using(robot()).target().getFileFilter();
        // Directories pass, so the user can browse; the cases below show the extension check
        // ignores case ("a.JPG") and needs a dot, since a bare "png" is rejected.
        assertThat(filter.accept(folder.getRoot())).isTrue();
        for (String name : new String[] {"a.JPG", "a.jpeg", "a.gif", "a.png"}) {
            assertThat(filter.accept(new File(name))).as(name).isTrue();
        }
        assertThat(filter.accept(new File("a.bmp"))).isFalse();
        assertThat(filter.accept(new File("png"))).isFalse();
    }

    @Test
    public void importAsksAboutTheSizeThenStretchesThePictureUnderTheSign() throws Exception {
        importPicture(picture("first.png", 20, 20, 0xFF0000FF));
        // The 20x20 picture raises a question; answering yes reopens the chooser instead of using
        // it.
        findOptionPane().using(robot()).yesButton().click();
        findFileChooser().using(robot()).selectFile(picture("second.png", 30, 30, 0xFF00FF00)).approve();
        // Answering no to the question about the 30x30 picture keeps it and stretches it.
        findOptionPane().using(robot()).noButton().click();

        BufferedImage icon = preview();
        BufferedImage sign = ImageIO.read(MainFrame.class.getResource("/cn/telvebex/cmgameiconbuilder/res/sign.png"));
        assertThat(icon.getWidth()).isEqualTo(100);
        assertThat(icon.getHeight()).isEqualTo(100);
        // Worked offset: icon (80,80) matches sign (20,34), so the sign is drawn at (60,46).
        assertThat(icon.getRGB(85, 5)).isEqualTo(0xFF00FF00);
        assertThat(icon.getRGB(80, 80)).isEqualTo(sign.getRGB(20, 34));
        // Alpha 0 at both edge points, so the stretched picture does not reach the right and
        // bottom margins.
        assertThat(icon.getRGB(95, 10) >>> 24).isZero();
        assertThat(icon.getRGB(10, 95) >>> 24).isZero();
    }

    @Test
    public void exportAsksForAnImportThenWritesThePngAfterTheOverwriteQuestion() throws Exception {
        window.button(withText("导出图标")).click();
        findOptionPane().using(robot()).requireMessage("请先导入图标！").okButton().click();
        // Creating the file first makes export hit the overwrite question.
        File existing = folder.newFile("icon.png");
        // An 89x91 picture is taken without any question, since no option pane is answered here.
        importPicture(picture("exact.png", 89, 91, 0xFF0000FF));

        window.button(withText("导出图标")).click();
        JFileChooserFixture chooser = findFileChooser().using(robot());
        // The export chooser opens in the last import's folder with "icon.png" preset.
        assertThat(chooser.target().getCurrentDirectory()).isEqualTo(folder.getRoot());
        chooser.fileNameTextBox().requireText("icon.png");
        chooser.approve();
        // No to overwriting returns to the chooser; the second approval followed by yes writes the
        // file.
        findOptionPane().using(robot()).noButton().click();
        findFileChooser().using(robot()).approve();
        findOptionPane().using(robot()).yesButton().click();
        findOptionPane().using(robot()).requireMessage("导出成功！").okButton().click();

        BufferedImage written = ImageIO.read(existing);
        BufferedImage icon = preview();
        assertThat(written.getWidth()).isEqualTo(100);
        assertThat(written.getHeight()).isEqualTo(100);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                assertThat(written.getRGB(x, y)).isEqualTo(icon.getRGB(x, y));
            }
        }
    }

    @Test
    public void exportIntoAMissingFolderSaysItFailed() throws Exception {
        importPicture(picture("exact.png", 89, 91, 0xFF0000FF));
        window.button(withText("导出图标")).click();
        JFileChooserFixture chooser = findFileChooser().using(robot());
        // A path under a subfolder that does not exist, so the write fails.
        chooser.fileNameTextBox().setText(new File(folder.getRoot(), "missing/icon.png").getPath());
        chooser.approve();
        findOptionPane().using(robot()).requireMessage("导出失败，请确认磁盘拥有权限写入！").okButton().click();
    }

    @Test
    public void exitEndsTheProgramWithStatusMinusOne() {
        // An array so the anonymous hook can store the code.
        final int[] status = {0};
        NoExitSecurityManagerInstaller installer = NoExitSecurityManagerInstaller.installNoExitSecurityManager(new ExitCallHook() {
            public void exitCalled(int code) {
                status[0] = code;
            }
        });
        try {
            window.button(withText("退出程序")).click();
        } finally {
            // Uninstalling in finally keeps the no-exit manager from outliving this test even if
            // the click fails.
            installer.uninstall();
        }
        assertThat(status[0]).isEqualTo(-1);
    }

    private void importPicture(File picture) {
        window.button(withText("导入图标")).click();
        findFileChooser().using(robot()).selectFile(picture).approve();
    }

    private BufferedImage preview() {
        // Both casts require an ImageIcon backed by a BufferedImage; anything else fails the test
        // with a ClassCastException.
        return (BufferedImage) ((ImageIcon) window.label().target().getIcon()).getImage();
    }

    private File picture(String name, int width, int height, int argb) throws Exception {
        // ARGB keeps the alpha byte of argb in every pixel.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        File file = new File(folder.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file;
    }
}
