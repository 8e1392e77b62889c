#!/bin/sh
# Makes the placeholder art, sounds and fonts in src/main (Debian's imagemagick, sox, fonts-dejavu-core).
# One solid shape each; the buttons carry a word. Run from the project's root.
set -e
d=src/main/res/drawable; r=src/main/res/raw; font=/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf
shape() { /usr/bin/convert -size "$2" xc:none -fill "$3" -draw "$4" "$d/$1.png"; }
for g in "gift1 #1E88E5" "gift2 #8E24AA" "gift3 #FB8C00" "gift4 #00ACC1" "gift5 #FDD835"; do
    set -- $g; shape "$1" 120x120 "$2" "rectangle 0,0 119,119"
done
shape bomb 120x120 "#000000" "circle 60,60 60,1"
shape pipe 350x180 "#546E7A" "rectangle 0,0 349,179"
shape spike 60x60 "#757575" "polygon 0,59 30,0 59,59"
button() {
    /usr/bin/convert -size 120x120 xc:none -fill "$2" -draw "roundrectangle 0,0 119,119 20,20" \
        -font $font -pointsize 26 -fill "#212121" -gravity center -annotate 0 "$3" "$d/$1.png"
}
button highscore "#FFD54F" Board
button sound_on "#FFFFFF" Sound
button sound_off "#9E9E9E" Muted
button exit "#FFCDD2" Exit
button replay "#BBDEFB" Replay
tone() { sox -n -r 11025 -b 8 -c 1 "$r/$1.wav" synth $2 sine $3 vol 0.5; }
tone button 0.06 1000
tone gameover 0.6 400-150
tone bubble1 0.1 600-1200
tone bubble2 0.1 700-1400
tone bubble3 0.1 800-1600
sox -n -r 11025 -b 8 -c 1 $r/music.wav synth 0.2 sine 523 synth 0.2 sine 659 : synth 0.2 sine 784 : \
    synth 0.2 sine 659 : synth 0.2 sine 587 : synth 0.2 sine 698 : synth 0.2 sine 880 : synth 0.2 sine 698 vol 0.4
cp /usr/share/fonts/truetype/dejavu/DejaVuSerif-BoldItalic.ttf src/main/assets/FORTE.TTF
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf src/main/assets/SOURCESANSPRO-REGULAR.TTF
