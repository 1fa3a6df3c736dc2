/*
 * Builds a Swing window that imports a picture, draws it into a 100x100 transparent canvas with a
 * bundled mark overlaid in the bottom-right corner, previews the result and saves it as a PNG. The
 * import handler fills buffImg and the export handler only writes once buffImg is non-null, so
 * importing must come first. Both file dialogs share fileDialogPath, so each opens in the folder
 * last used by either.
 */
package cn.telvebex.cmgameiconbuilder.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class MainFrame extends JFrame {
    
    public MainFrame() {
        initComponents();
        // Glue on both sides of the label in the horizontal BoxLayout keeps the preview centred
        // when the window is wider than 100 pixels.
        jPanel1.add(Box.createHorizontalGlue());
        ImageIcon icon = new ImageIcon(getClass().getResource("/cn/telvebex/cmgameiconbuilder/res/none.jpg"));
        // The placeholder is scaled to 100x100 to match the size of the canvas later built on
        // import.
        icon.setImage(icon.getImage().getScaledInstance(100, 100, Image.SCALE_DEFAULT));
        jLabel1.setIcon(icon);
        jPanel1.add(jLabel1);
        jPanel1.add(Box.createHorizontalGlue());
        pack();
    }
    
    private void initComponents() {

        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();

        // Equal minimum, maximum and preferred sizes stop BoxLayout from stretching or shrinking
        // the preview label.
        jLabel1.setMaximumSize(new Dimension(100, 100));
        jLabel1.setMinimumSize(new Dimension(100, 100));
        jLabel1.setPreferredSize(new Dimension(100, 100));

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("游戏图标生成器-中国移动");

        jPanel1.setBorder(BorderFactory.createTitledBorder("图标预览（导入图标的最佳尺寸为89*91）"));
        jPanel1.setRequestFocusEnabled(false);
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.getAccessibleContext().setAccessibleName("图标预览（导入图标的最佳尺寸为89*91）");

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButton1.setText("导入图标");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton1);

        jButton2.setText("导出图标");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton2);

        jButton3.setText("退出程序");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton3);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Ends the whole JVM with status -1 whether or not anything has been exported.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        System.exit(-1);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser(fileDialogPath);
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileFilter() {
            
            @Override
            public boolean accept(File f) {
                // Directories are accepted so the user can still browse into folders.
                if (f.isDirectory()) return true;
                String type = "";
                String name = f.getName();
                // The extension is taken from the last dot and lower-cased, so "a.PNG" becomes
                // ".png" and passes, while "README" with no dot leaves type empty and is rejected.
                int index = name.lastIndexOf(".");
                if (index != -1) type = name.substring(index).toLowerCase();
                if (!type.equals(".jpg") && !type.equals(".jpeg") && !type.equals(".gif") && !type.equals(".png")) return false;
                return true;
            }
            
            @Override
            public String getDescription() {
                return "*.jpg/gif/png";
            }
            
        });
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // The chosen folder is remembered so the next import or export dialog opens there.
            fileDialogPath = selectedFile.getParent();
            Image image = Toolkit.getDefaultToolkit().getImage(selectedFile.getAbsolutePath());
            Image sign = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/cn/telvebex/cmgameiconbuilder/res/sign.png"));
            // Toolkit images load asynchronously, so both are registered and waitForAll blocks
            // until loading ends; without it the width and height read below would not yet be
            // known.
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(image, 0);
            tracker.addImage(sign, 1);
            try {
                tracker.waitForAll();
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked because an action listener cannot throw
                // InterruptedException.
                throw new RuntimeException(e);
            }
            // Only an exact 89x91 picture skips the prompt; any other size is squeezed into 89x91
            // when drawn.
            if (image.getWidth(null) != 89 || image.getHeight(null) != 91) {
                int returnInt = JOptionPane.showConfirmDialog(this, "当前选择的图片尺寸不是89*91，将会被压缩，要重新选择吗？", "注意", JOptionPane.YES_NO_OPTION);
                if (returnInt == JOptionPane.YES_OPTION) {
                    // Answering yes reopens the chooser through a nested call, and the return
                    // stops this call from also drawing the old picture.
                    jButton1ActionPerformed(evt);
                    return;
                }
            }
            // draw the icon and overlay the sign mark in the bottom-right corner
            buffImg = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = buffImg.createGraphics();
            // The picture fills 89x91 from the top-left corner, leaving an 11-pixel strip on the
            // right and a 9-pixel strip at the bottom transparent.
            g2d.drawImage(image, 0, 0, 89, 91, null);
            // The mark starts at (60,46) and is 40x54, so it ends at exactly (100,100), the canvas
            // corner, and overlaps the picture's lower right.
            g2d.drawImage(sign, 60, 46, 40, 54, null);
            g2d.dispose();
            jLabel1.setIcon(new ImageIcon(buffImg));
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        // Nothing has been imported yet, so there is no canvas to save.
        if (buffImg == null) {
            JOptionPane.showMessageDialog(this, "请先导入图标！");
            return;
        }
        JFileChooser chooser = new JFileChooser(fileDialogPath);
        // Only a suggested name; the user may type any other.
        chooser.setSelectedFile(new File("icon.png"));
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            fileDialogPath = selectedFile.getParent();
            if (selectedFile.exists()) {
                int returnInt = JOptionPane.showConfirmDialog(this, "文件" + selectedFile.getName() + "已经存在，要覆盖吗？", "注意", JOptionPane.YES_NO_OPTION);
                if (returnInt == JOptionPane.NO_OPTION) {
                    // Choosing No reopens the save dialog through a nested call, and the return
                    // ends this one.
                    jButton2ActionPerformed(evt);
                    return;
                }
            }
            try {
                // Always encoded as PNG, whatever extension the chosen file name has.
                ImageIO.write(buffImg, "PNG", selectedFile);
                JOptionPane.showMessageDialog(this, "导出成功！");
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "导出失败，请确认磁盘拥有权限写入！");
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The window is created and shown on the event dispatch thread, as Swing requires.
                new MainFrame().setVisible(true);
            }
        });
    }

    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * Null until the first file is chosen, in which case JFileChooser opens in its default
     * directory.
     */
    private String fileDialogPath = null;
    /**
     * The composed 100x100 icon, replaced on each successful import and read by export.
     */
    private BufferedImage buffImg = null;
}
