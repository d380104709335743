set -e
B=build
C=node_modules/@capacitor/android/capacitor/src/main
command -v aapt2 || { apt-get update; apt-get install -y aapt; }
npm ci
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=$B
java -jar $B/ivy-2.5.2.jar -types jar aar bundle -retrieve "$B/lib/[artifact]-[revision].[ext]"
CP=$(echo $B/lib/*.jar | tr ' ' :)
P=com.getcapacitor.android
aapt2 compile --dir $C/res -o $B/res.zip
Z=$B/res.zip
for a in $B/lib/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  CP=$CP:$d/classes.jar
  [ -d $d/res ] || continue
  aapt2 compile --dir $d/res -o $d.zip
  Z="$Z $d.zip"
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt2 link -I $B/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml $Z -A src/main/assets -A $C/assets --java $B/gen --extra-packages $P -o $B/app.apk
rm -r $B/gen/com/nortanor
javac -d $B/classes -cp $CP $(find src/*/java $B/gen $C/java -name '*.java')
java -cp $B/classes:src/test/resources:$CP org.junit.runner.JUnitCore com.nortanor.carrossel.MainActivityTest
