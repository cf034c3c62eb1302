/*
 * Provides a single-window Swing front end that builds ffmpeg command lines from form fields and
 * runs ffmpeg as a child process. When a source file is picked, the code fills in a target path
 * ending in .avi. It then probes the source with a bare ffmpeg -i call and copies the detected
 * frame size into the width and height fields. Converting first validates the fields and disables
 * the other buttons. It then runs the encode on a SwingWorker, streaming ffmpeg's stderr into the
 * text area until the process ends, and done() re-enables the buttons. The field p holds the last
 * conversion or registry-import process started, so the Stopp button can destroy it.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

public class Convideo extends javax.swing.JFrame {
    /**
     * Enabled only while a conversion is running: konvertierenButtonActionPerformed turns it on
     * and knoepfeFreigeben turns it off.
     */
    private JButton stoppButton;
    /**
     * Assigned by ffmpeg() and by the Xvid button handler, and read by the Stopp handler.
     * analyse() starts its own local process and leaves this field untouched, so it stays null
     * until one of those two handlers starts something.
     */
    private Process p;
    /**
     * Executable name passed as the first ProcessBuilder argument, so the OS resolves it like a
     * bare command. ffmpeg() and analyse() overwrite it with "ffmpeg" when os.name contains "nux".
     * Nothing resets it, so that switch lasts for the rest of the run.
     */
    private String fffile="ffmpeg.exe";
    /**
     * Help text shown at startup and again by the Info button; showing it replaces whatever log
     * the text area held.
     */
    private String standardText="Convideo v1.0 - 28. März 2013 - eine GUI für ffmpeg\n(c) 2013 Max Beispiel - http://videoanalyse.example\n\nKurzanleitung:\nWählen Sie Quell- und Zeildatei. Die Auflösung wird automatisch bestimmt, kann jedoch geändert werden.\n\nUm die Analysegeschwindigkeit von HD-Videos zu erhöhen kann die größe der group of pictures (gop) auf 1 erniedrigt werden. Um ein stärker komprimiertes Video zu erhalten kann sie vergrößert werden.\n\nEin Klick auf  \"Konvertieren\" konvertiert das Video anschließend.";
    /**
     * Creates new form Convideo
     */
    public Convideo() {
        
        // Creates, wires and lays out every component; the component fields are null until this
        // returns, so nothing may use them earlier.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The two choosers are kept as fields, so each one reopens in the directory it last
        // showed.
        eingabeChooser = new javax.swing.JFileChooser();
        ausgabeChooser = new javax.swing.JFileChooser();
        konvertierenButton = new javax.swing.JButton();
        rotationBox = new javax.swing.JComboBox<String>();
        eingabeTF = new javax.swing.JTextField();
        eingabedateiLabel = new javax.swing.JLabel();
        ausgabedateiLabel = new javax.swing.JLabel();
        ausgabeTF = new javax.swing.JTextField();
        rotationLabel = new javax.swing.JLabel();
        ausgabeFeld = new javax.swing.JScrollPane();
        ausgabeFeldTA = new javax.swing.JTextArea();
        eingabeButton = new javax.swing.JButton();
        ausgabeButton = new javax.swing.JButton();
        aufloesungLabel = new javax.swing.JLabel();
        horizontalLabel = new javax.swing.JLabel();
        vertikalLabel = new javax.swing.JLabel();
        horizontalTF = new javax.swing.JTextField();
        vertikalTF = new javax.swing.JTextField();
        analysierenButton = new javax.swing.JButton();
        stoppButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        gopLabel = new javax.swing.JLabel();
        gopTF = new javax.swing.JTextField();
        mjpegBox = new javax.swing.JCheckBox();
        xvidconfButton = new javax.swing.JButton();
        qscaleLabel = new javax.swing.JLabel();
        qscaleTF = new javax.swing.JTextField();

        // Closing the window exits the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        konvertierenButton.setText("Konvertieren");
        // Minimum and maximum are both 53x30, and the horizontal layout below places it at its
        // preferred size.
        konvertierenButton.setMaximumSize(new java.awt.Dimension(53, 30));
        konvertierenButton.setMinimumSize(new java.awt.Dimension(53, 30));
        konvertierenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                konvertierenButtonActionPerformed(evt);
            }
        });

        // ffmpeg() reads the index of these three entries, not their text: 0 means no rotation, 1
        // means transpose=1 and 2 means transpose=2. Reordering the entries therefore changes
        // which filter is chosen.
        rotationBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Keine", "90° im Uhrzeigersinn", "90° gegen Uhrzeigersinn" }));
        // Both the item listener and the action listener forward to empty handlers, so picking a
        // rotation has no immediate effect; the choice is read only when conversion starts.
        rotationBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rotationBoxItemStateChanged(evt);
            }
        });
        rotationBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotationBoxActionPerformed(evt);
            }
        });

        eingabedateiLabel.setText("Quelldatei:");

        ausgabedateiLabel.setText("Zieldatei:");

        ausgabeTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ausgabeTFActionPerformed(evt);
            }
        });

        rotationLabel.setText("Rotation:");

        // Read-only log pane that shows the help text, the analysis lines or ffmpeg's stderr. Line
        // and word wrapping keep long log lines readable without horizontal scrolling.
        ausgabeFeldTA.setEditable(false);
        ausgabeFeldTA.setColumns(20);
        ausgabeFeldTA.setLineWrap(true);
        ausgabeFeldTA.setRows(5);
        ausgabeFeldTA.setText(standardText);
        ausgabeFeldTA.setWrapStyleWord(true);
        ausgabeFeld.setViewportView(ausgabeFeldTA);

        eingabeButton.setText("...");
        eingabeButton.setToolTipText("Datei öffnen");
        eingabeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eingabeButtonActionPerformed(evt);
            }
        });

        ausgabeButton.setText("...");
        ausgabeButton.setToolTipText("Datei zum speichern auswählen");
        ausgabeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ausgabeButtonActionPerformed(evt);
            }
        });

        aufloesungLabel.setText("Auflösung:");

        horizontalLabel.setText("Horizontal");

        vertikalLabel.setText("Vertikal");

        // The 1280x720 defaults apply only until analyse() runs, which overwrites both fields.
        horizontalTF.setText("1280");
        horizontalTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                horizontalTFActionPerformed(evt);
            }
        });

        vertikalTF.setText("720");
        vertikalTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vertikalTFActionPerformed(evt);
            }
        });

        analysierenButton.setText("Video analysieren");
        analysierenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                analysierenButtonActionPerformed(evt);
            }
        });

        stoppButton.setText("Stopp");
        // Starts disabled because no conversion is running yet.
        stoppButton.setEnabled(false);
        stoppButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stoppButtonActionPerformed(evt);
            }
        });

        infoButton.setText("Info");
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        gopLabel.setText("gop:");

        gopTF.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The default GOP of 3 is passed verbatim as the -g value in the Xvid command; it is
        // neither parsed nor range-checked here.
        gopTF.setText("3");
        gopTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gopTFActionPerformed(evt);
            }
        });

        mjpegBox.setText("MJPEG");
        // Written as HTML so Swing renders the br tags as line breaks in the tooltip.
        mjpegBox.setToolTipText("<html>\n<body>\nIst diese Option aktiv, wird MJPEG<br>\nstatt MPEG4 bei der Kompression<br>\ngenutzt. Dieser Codec funktioniert<br>\nzwar unter allen Windows-Versionen<br>\nvon Haus aus, erzeugt aber riesige<br>\nVideodateien.\n</body>\n</html>");
        mjpegBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mjpegBoxActionPerformed(evt);
            }
        });

        xvidconfButton.setText("Xvid konfigurieren");
        xvidconfButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                xvidconfButtonActionPerformed(evt);
            }
        });

        qscaleLabel.setText("qscale:");

        qscaleTF.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The default qscale of 2 goes unparsed into -qscale:v for both codecs.
        qscaleTF.setText("2");
        qscaleTF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                qscaleTFActionPerformed(evt);
            }
        });

        // GroupLayout needs every component in both a horizontal and a vertical group. Adding a
        // widget to only one of them makes layout fail when pack() runs.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the log pane and the two path rows stretch to the full width, with the
        // "..." buttons pinned to the right edge. The settings row and the button row sit on the
        // left, followed by a gap that can grow up to Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(ausgabeFeld)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(ausgabeTF)
                            .addComponent(eingabeTF))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(ausgabeButton, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(eingabeButton, javax.swing.GroupLayout.Alignment.TRAILING)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(konvertierenButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(stoppButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(analysierenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(xvidconfButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(eingabedateiLabel)
                            .addComponent(ausgabedateiLabel)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(aufloesungLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(vertikalLabel)
                                    .addComponent(horizontalLabel))
                                .addGap(2, 2, 2)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(vertikalTF, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(horizontalTF, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(rotationLabel)
                                    .addComponent(qscaleLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(rotationBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(qscaleTF, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(gopLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(gopTF, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(mjpegBox)))))
                        .addGap(0, 43, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, the rows stack from top to bottom. The scroll pane (preferred height 237)
        // absorbs all extra height, and the button row stays at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(eingabedateiLabel)
                .addGap(1, 1, 1)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(eingabeTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(eingabeButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ausgabedateiLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ausgabeTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ausgabeButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rotationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(aufloesungLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(horizontalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(horizontalTF)
                    .addComponent(rotationBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(gopTF)
                        .addComponent(vertikalTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(gopLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(mjpegBox)
                        .addComponent(qscaleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(qscaleTF))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(vertikalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(16, 16, 16)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(ausgabeFeld, javax.swing.GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(konvertierenButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(stoppButton)
                    .addComponent(infoButton)
                    .addComponent(analysierenButton)
                    .addComponent(xvidconfButton))
                .addContainerGap())
        );

        // Sizes the frame to its components' preferred sizes; no fixed window size is set
        // anywhere.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Funktion erzeugt Argumente für ffmpeg und startet es
     */
    private void ffmpeg() {
        // Runs on the SwingWorker thread. Only OS names containing "nux" switch to the bare
        // command; every other OS keeps "ffmpeg.exe".
        if ( System.getProperty("os.name").toLowerCase().contains("nux") ){
            fffile = "ffmpeg";
        }
            
            String transpose="";
            String aspect="";
            // The width and height text are joined unchecked; for example, 1280 and 720 give
            // "1280x720" for -s.
            String resolution=horizontalTF.getText()+"x"+vertikalTF.getText();
            String gop=gopTF.getText();
            
            // Index 0 passes the no-op copy filter so that -vf always has a value. Indices 1 and 2
            // rotate by 90 degrees and swap the aspect string: with 1280 and 720 and index 1, -s
            // stays 1280x720 but -aspect becomes 720:1280. Any other index leaves both strings
            // empty.
            switch (rotationBox.getSelectedIndex()) {
                case 0:
                    transpose="copy";
                    aspect=horizontalTF.getText()+":"+vertikalTF.getText();
                    break;
                case 1:
                    transpose="transpose=1";
                    aspect=vertikalTF.getText()+":"+horizontalTF.getText();
                    break;
                case 2:
                    transpose="transpose=2";
                    aspect=vertikalTF.getText()+":"+horizontalTF.getText();
                    break;
                default:
                    break;
            }
                    
            // The MJPEG list leaves out -aspect, -g and -mpeg_quant, which is why the GOP field is
            // disabled while MJPEG is ticked. The target path comes last, after all output
            // options.
            String[] ffmpegMjpeg={fffile,"-i",eingabeTF.getText(), 
                "-s",resolution,      
                "-vcodec","mjpeg",
                "-qscale:v",qscaleTF.getText(),
            "-an",//disable audio 
            "-y",//overwrite files without asking 
            "-vf",transpose,
            ausgabeTF.getText()};

            // Each option and its value are separate array elements, so ProcessBuilder hands paths
            // containing spaces to ffmpeg as single arguments without any quoting.
            String[] ffmpegArgs={fffile,"-i",eingabeTF.getText(), 
                "-s",resolution,      
                "-vcodec","libxvid",
                "-qscale:v",qscaleTF.getText(),
                "-mpeg_quant","1",
                "-aspect",aspect,
            "-g",gop,
            "-an",//disable audio 
            "-y",//overwrite files without asking 
            "-vf",transpose,
            ausgabeTF.getText()};
            try{
                // Both argument arrays are always built, but only the one matching the checkbox at
                // this moment is started.
                if (mjpegBox.isSelected()){
                    // Kommandozeilenargumente werden übergeben, um ffmpeg zu starten
                        p = new ProcessBuilder(ffmpegMjpeg).start(); 
                } else {
                    p = new ProcessBuilder(ffmpegArgs).start();   
                }
                // ffmpeg writes its log and progress to stderr, and reading it to the end keeps
                // that pipe drained. readLine returns null only once ffmpeg closes the stream,
                // normally when it exits or after destroy().
                BufferedReader error=new BufferedReader(new InputStreamReader(p.getErrorStream()));
                     
                // Clears the help or analysis text so the pane shows only this run's log.
                ausgabeFeldTA.setText(""); //Im Textfeld die Ausgabe des Threads anzeigen
                String errorline;
                while  ((errorline = error.readLine ()) != null) {
                    // Each line is echoed to the console as well as appended to the pane.
                    System.out.println(errorline);
                    ausgabeFeldTA.append(errorline+"\n");
                    // Moving the caret to the end scrolls the pane so the newest line stays in
                    // view.
                    ausgabeFeldTA.setCaretPosition( ausgabeFeldTA.getDocument().getLength() ); //aktualisiert die Ansicht im Fenster
                }
                // Collects the exit status after stderr has closed. The exit code is not checked,
                // so a failed encode also returns normally and done() re-enables the buttons.
                p.waitFor();
            }
                catch(Exception ex){
                    // An IOException, such as ProcessBuilder.start failing to find the executable,
                    // is swallowed without any message in the pane; every other exception is
                    // printed to stderr.
                    if (ex instanceof java.io.IOException) {
                            //IOException wird ignoriert
                    }else{
                    ex.printStackTrace();}
            } 
    }
    
    /**
     * Das Video wird analysiert und die Auflösung an die Textfelder übergeben
     */
    private void analyse() {
        // Runs on the event dispatch thread, both from the analyse button and right after a source
        // file is chosen, so the window does not repaint until ffmpeg closes stderr. An empty
        // source path shows a message instead of starting a process.
        if (!eingabeTF.getText().equals("")){
            try{
                // Same switch as in ffmpeg(); it is repeated here because analysis can run before
                // any conversion has happened.
                if ( System.getProperty("os.name").toLowerCase().contains("nux") ){
                        fffile = "ffmpeg";
                    }
                // With only -i and no output file, ffmpeg prints the stream descriptions to stderr
                // and exits.
                String[] ffmpegArgs={fffile,"-i",eingabeTF.getText()};
                Process p = new ProcessBuilder(ffmpegArgs).start();
                ausgabeFeldTA.setText("Das Video wird nun analysiert und die Auflösung angepasst."+"\n");
                BufferedReader error=new BufferedReader(new InputStreamReader(p.getErrorStream()));
                // Starts as "1x1", so if no line matches, both size fields become 1.
                String errorline, resolution="1x1";
                Pattern getres = Pattern.compile("[0-9]+x[0-9]+");
                while  ((errorline = error.readLine ()) != null) {                 
                    // Only lines mentioning both Stream and Video are shown and scanned, which
                    // skips audio streams and the other header lines.
                    if (errorline.contains("Stream")&&errorline.contains("Video")){
                        ausgabeFeldTA.append("\n"+errorline);
                       
                        Matcher m = getres.matcher(errorline);
                        // Every digits-x-digits match overwrites resolution, so the last match on
                        // the last video stream line wins. For example, a line containing
                        // "1920x1080" after any other such match yields "1920x1080".
                        while (m.find()) {
                            resolution=m.group();
                            System.out.println(resolution);
                        }
                    }            
                }
                // Splits on x or colon, so "1920x1080" gives ["1920","1080"].
                String[] resolutionArray=resolution.split("[x]|[:]");
                System.out.println("Auflösung: "+resolutionArray[0]+" mal "+resolutionArray[1]);
                ausgabeFeldTA.append("\n\nAuflösung: "+resolutionArray[0]+" mal "+resolutionArray[1]);
                // Overwrites whatever the user typed, so running the analysis again discards
                // manual size edits.
                horizontalTF.setText(resolutionArray[0]);
                vertikalTF.setText(resolutionArray[1]);
                // The exit status is ignored; only the text parsed above matters.
                p.waitFor();
            } catch(Exception ex){ 
            ex.printStackTrace();
        }   
        } else {
            ausgabeFeldTA.setText("Eingabedatei fehlt!");
        }
    }
    /**
     * Handles Konvertieren on the event dispatch thread. Buttons are locked before validation so
     * that a second click cannot start another run while one is active. If validation fails, they
     * are unlocked again straight away.
     */
    private void konvertierenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_konvertierenButtonActionPerformed
        // Buttons are disabled and Stopp is enabled while ffmpeg runs.
        konvertierenButton.setEnabled(false);
        analysierenButton.setEnabled(false);
        infoButton.setEnabled(false);
        stoppButton.setEnabled(true);
        xvidconfButton.setEnabled(false);
        
        // Anzahl Args und Artgument solange als konstant betrachtet, dass im Array keine sinnbefreiten Einträge auftauchen
        if (!eingabeTF.getText().isEmpty() && !ausgabeTF.getText().equalsIgnoreCase(eingabeTF.getText()) && !ausgabeTF.getText().isEmpty() && !horizontalTF.getText().isEmpty() && !vertikalTF.getText().isEmpty()){
            // neuer Thread für die Konvertierung
            SwingWorker ffmpegworker = new SwingWorker(){
                // Calls ffmpeg() off the event dispatch thread and blocks until that process ends;
                // nothing reads the returned class name.
                public String doInBackground(){
                    ffmpeg();
                    return  this.getClass().getName();
               } 
                // Runs on the event dispatch thread once ffmpeg() has returned.
                protected void done(){
                    // Runs after ffmpeg() returns for any reason, including after Stopp destroyed
                    // the process, so all buttons are restored in one place.
                    knoepfeFreigeben();
                }
            };
            // execute() returns at once, and this handler finishes while the worker is still
            // running.
            ffmpegworker.execute();                    
         } else {
            // Reached when either path is empty, when a size field is empty, or when both paths
            // match ignoring case; for example, a.avi as source and A.AVI as target is rejected.
            ausgabeFeldTA.setText("Fehler! Bitte überprüfen Sie Eingabe- und Ausgabedatei und die Auflösungseinstellung."); 
            knoepfeFreigeben();
        }
    }//GEN-LAST:event_konvertierenButtonActionPerformed

    /**
     * Die Knöpfe werden nach der Konvertierung wieder freigegeben
     */
    private void knoepfeFreigeben() {
        // Exact reverse of the locking in konvertierenButtonActionPerformed. It is called on the
        // event dispatch thread, from done() or after failed validation.
        konvertierenButton.setEnabled(true);
        analysierenButton.setEnabled(true);
        infoButton.setEnabled(true);
        stoppButton.setEnabled(false);
        xvidconfButton.setEnabled(true);
    }

    /**
     * Empty handler; the rotation is read only in ffmpeg().
     */
    private void rotationBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rotationBoxItemStateChanged
    }//GEN-LAST:event_rotationBoxItemStateChanged

    /**
     * Cancelling the dialog changes nothing. After approval, the handler sets the source path,
     * derives a target path and then runs analyse() synchronously to fill in the size fields.
     */
    private void eingabeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eingabeButtonActionPerformed
      int returnVal = eingabeChooser.showOpenDialog(Convideo.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = eingabeChooser.getSelectedFile();
                    eingabeTF.setText(file.getAbsolutePath()); 
                    //Dateiendung wird bestimmt 
                    if (file.getName().contains(".")) {
                    // The extension is taken from the last dot. A non-avi name has its extension
                    // replaced, so clip.mp4 becomes clip.avi. An avi source gets .avi appended, so
                    // clip.avi becomes clip.avi.avi and the target never equals the source, which
                    // conversion would reject. A name without a dot leaves the target field as it
                    // was.
                    if (!file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()).equalsIgnoreCase(".avi")) {
                        // Bestimmte Dateiendung wird an den Dateinamen angehängt
                         ausgabeTF.setText(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("."))+ ".avi");
                    } else { 
                        ausgabeTF.setText(file.getAbsolutePath() + ".avi"); 
                    }
                    }
                    // Analysis runs even when no target path was derived.
                    analyse();      
      }
    }//GEN-LAST:event_eingabeButtonActionPerformed

    /**
     * Accepts any approved path as the target without checking it; cancelling leaves the field
     * unchanged.
     */
    private void ausgabeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ausgabeButtonActionPerformed
                 int returnVal = ausgabeChooser.showOpenDialog(Convideo.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = ausgabeChooser.getSelectedFile();
                    ausgabeTF.setText(file.getAbsolutePath()); 
                }
    }//GEN-LAST:event_ausgabeButtonActionPerformed

    /**
     * Empty handler; pressing Enter in the field does nothing, and the value is read only at
     * conversion time.
     */
    private void horizontalTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_horizontalTFActionPerformed
    }//GEN-LAST:event_horizontalTFActionPerformed

    /**
     * Same analysis as after choosing a file, so running it again resets both size fields from the
     * probe.
     */
    private void analysierenButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_analysierenButtonActionPerformed
        analyse();
    }//GEN-LAST:event_analysierenButtonActionPerformed

    /**
     * Destroys whichever process p last held. For a conversion, this ends the stderr loop in
     * ffmpeg(), the worker finishes and done() re-enables every button. The two lines below
     * restore Konvertieren and Stopp straight away.
     */
    private void stoppButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stoppButtonActionPerformed
        p.destroy();
        konvertierenButton.setEnabled(true);
        stoppButton.setEnabled(false);
    }//GEN-LAST:event_stoppButtonActionPerformed

    /**
     * Empty handler; the target path is read only when conversion starts.
     */
    private void ausgabeTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ausgabeTFActionPerformed
    }//GEN-LAST:event_ausgabeTFActionPerformed

    /**
     * Empty handler; see the item listener above.
     */
    private void rotationBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rotationBoxActionPerformed
    }//GEN-LAST:event_rotationBoxActionPerformed

    /**
     * Restores the help text and drops any log currently shown.
     */
    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        ausgabeFeldTA.setText(standardText); 
    }//GEN-LAST:event_infoButtonActionPerformed

    /**
     * Empty handler; the height is read only at analysis output or conversion time.
     */
    private void vertikalTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vertikalTFActionPerformed
    }//GEN-LAST:event_vertikalTFActionPerformed

    /**
     * Empty handler; the GOP text is read only by ffmpeg().
     */
    private void gopTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gopTFActionPerformed
    }//GEN-LAST:event_gopTFActionPerformed

    /**
     * Only the Xvid argument list uses the GOP, so the field is greyed out while MJPEG is ticked;
     * its value is kept for when the box is cleared.
     */
    private void mjpegBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mjpegBoxActionPerformed
        if (mjpegBox.isSelected()) {
            // Gop wird für mjpeg nicht gebraucht
            gopTF.setEnabled(false);
        } else {
            gopTF.setEnabled(true);
        }
    }//GEN-LAST:event_mjpegBoxActionPerformed

    /**
     * Imports a .reg file, named relative to the working directory, through REG IMPORT. This runs
     * on the event dispatch thread, so the window waits until REG closes its output. The process
     * is stored in p, but nothing waits for it to exit or checks its status.
     */
    private void xvidconfButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_xvidconfButtonActionPerformed
        try{
               ProcessBuilder pb = new ProcessBuilder("REG", "IMPORT", "xvid measure dynamics einstellungen.reg");
               // Merging stderr into stdout lets one reader collect both REG's messages and its
               // errors, so neither pipe is left unread.
               pb.redirectErrorStream(true);
                p = pb.start();
                BufferedReader error=new BufferedReader(new InputStreamReader(p.getInputStream()));
                     
                ausgabeFeldTA.setText("Für die Videoanalyse sinnvolle Codec-Einstellungen werden jetzt in die Registry geschrieben." + "\n"); 
                String errorline;
                while  ((errorline = error.readLine ()) != null) {
                    System.out.println(errorline);
                    ausgabeFeldTA.append(errorline+"\n");
                    ausgabeFeldTA.setCaretPosition( ausgabeFeldTA.getDocument().getLength() ); 
                }
        }
              catch (java.io.IOException e) {
                // Only IOException is caught, such as when REG cannot be started; the message
                // replaces the pane's contents.
                ausgabeFeldTA.setText("Es ist ein Problem mit dem Setzen der Registry-Einträge aufgetreten.");
       }
    }//GEN-LAST:event_xvidconfButtonActionPerformed

    /**
     * Empty handler; the qscale text is read only by ffmpeg().
     */
    private void qscaleTFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_qscaleTFActionPerformed
    }//GEN-LAST:event_qscaleTFActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Picks Nimbus if it is installed; otherwise the loop ends without a change and the
            // default look and feel stays in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each of these failures is only logged, and startup continues with the default look
            // and feel.
            java.util.logging.Logger.getLogger(Convideo.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Convideo.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Convideo.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Convideo.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // The frame is created and shown on the event dispatch thread, as Swing requires.
            public void run() {
                new Convideo().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel aufloesungLabel;
    private javax.swing.JButton analysierenButton;
    private javax.swing.JScrollPane ausgabeFeld;
    /**
     * Shared log pane; each action either replaces its text or appends to it.
     */
    private javax.swing.JTextArea ausgabeFeldTA;
    private javax.swing.JFileChooser ausgabeChooser;
    private javax.swing.JButton ausgabeButton;
    /**
     * Target path, passed as the last element of both conversion argument lists.
     */
    private javax.swing.JTextField ausgabeTF;
    private javax.swing.JLabel ausgabedateiLabel;
    private javax.swing.JButton eingabeButton;
    private javax.swing.JFileChooser eingabeChooser;
    /**
     * Source path, used as the -i argument for both analysis and conversion; it is compared with
     * ausgabeTF, ignoring case, before converting.
     */
    private javax.swing.JTextField eingabeTF;
    private javax.swing.JLabel eingabedateiLabel;
    private javax.swing.JLabel gopLabel;
    /**
     * Supplies the -g value, which is used only when MJPEG is not ticked.
     */
    private javax.swing.JTextField gopTF;
    private javax.swing.JLabel qscaleLabel;
    private javax.swing.JLabel horizontalLabel;
    /**
     * Free text that is never parsed as a number; it goes straight into -s and -aspect together
     * with vertikalTF.
     */
    private javax.swing.JTextField horizontalTF;
    private javax.swing.JButton infoButton;
    private javax.swing.JButton konvertierenButton;
    /**
     * Its state at the moment conversion starts selects the MJPEG list over the Xvid list.
     */
    private javax.swing.JCheckBox mjpegBox;
    private javax.swing.JTextField qscaleTF;
    /**
     * Only its selected index is read; the entry text is for display only.
     */
    private javax.swing.JComboBox<String> rotationBox;
    private javax.swing.JLabel rotationLabel;
    private javax.swing.JLabel vertikalLabel;
    private javax.swing.JTextField vertikalTF;
    private javax.swing.JButton xvidconfButton;
    // End of variables declaration//GEN-END:variables

}
