#!/usr/bin/env bash
# Starts the two stand-ins on this machine, then the MIDlet in MicroEmulator's window, pointed at
# them: the messaging server through the Jimm-Server attribute of a JAD made here, the update
# server through the JVM's http proxy setting. Under Xvfb: xvfb-run -a bash stubs/run.sh
set -e
cd "$(dirname "$0")/.."
PORT=${PORT:-5190}
HTTP_PORT=${HTTP_PORT:-8088}
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
[ -f target/accounts.txt ] || cp stubs/accounts.txt target/accounts.txt
sed "s/^Jimm-Server: .*/Jimm-Server: localhost:$PORT/" stubs/jimm.jad > target/jimm.jad
java stubs/MessagingServer.java "$PORT" target/accounts.txt &
java stubs/UpdateServer.java "$HTTP_PORT" stubs/lastversion.txt &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
for p in $PORT $HTTP_PORT; do
  until (exec 3<>/dev/tcp/localhost/$p) 2>/dev/null; do sleep 1; done
done
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$HTTP_PORT" -cp "target/classes:$(cat target/cp.txt)" \
  org.microemu.app.Main --appclassloader system jimm.Jimm --propertiesjad target/jimm.jad
