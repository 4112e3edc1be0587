#!/usr/bin/env bash
# Starts the app in its host (Robolectric) with the HOS server and ELD device stand-ins; prints the screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt
# The host has no /data: the phone's data partition (android.os.Environment.getDataDirectory) is target/
export ANDROID_DATA="$PWD/target"
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" apollo.hos.start.StartApp
