#!/usr/bin/env bash
# Starts the app on its host, Robolectric, with the stand-in station server of stubs/server:
# the server in the background on the port that src/main/assets/config.json names, then the
# launcher app/src/start/java (Maven profile "start"), which opens the main screen, prints what it
# shows and writes app/target/start-screen.png; the server stops when this script ends.
set -euo pipefail
cd "$(dirname "$0")"

port=$(grep -o '"baseUrl": *"http://127.0.0.1:[0-9]*' src/main/assets/config.json | grep -o '[0-9]*$')

# Builds (without the tests) what a clean checkout does not have yet.
if [ ! -f stubs/server/target/classes/vellavio/ru/relaxfm/stubs/server/StationServer.class ] \
    || [ ! -d app/target/classes/vellavio ]; then
  mvn -B -q install -DskipTests
fi

mvn -B -q -Dstyle.color=never -pl stubs/server dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "stubs/server/target/classes:$(cat stubs/server/target/classpath.txt)" \
  vellavio.ru.relaxfm.stubs.server.StationServer "$port" &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT

for _ in $(seq 100); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then break; fi
  kill -0 $server
  sleep 0.1
done

rm -f app/target/start-screen.txt
mvn -B -q -Dstyle.color=never -pl app -Pstart test
cat app/target/start-screen.txt
echo "app log:       app/target/surefire-reports/vellavio.ru.relaxfm.start.StartApp-output.txt"
