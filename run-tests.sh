#!/usr/bin/env bash
# 测试命令：安装测试所需的 Debian 包，启动 MariaDB，建测试库，再 mvn -B verify
set -e
cd "$(dirname "$0")"

need=""
command -v mariadbd >/dev/null || need="$need mariadb-server"
command -v mariadb >/dev/null || need="$need mariadb-client"
command -v netstat >/dev/null || need="$need net-tools"
command -v gcc >/dev/null || need="$need gcc"
command -v Xvfb >/dev/null || need="$need xvfb"
command -v trayer >/dev/null || need="$need trayer"
command -v xdpyinfo >/dev/null || need="$need x11-utils"
[ -f /usr/share/fonts/truetype/wqy/wqy-zenhei.ttc ] || need="$need fonts-wqy-zenhei"
if [ -n "$need" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

# MariaDB on loopback, test database ssintest, user ssin / ssin
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null || { mkdir -p /run/mysqld; chown mysql /run/mysqld; (mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &); }
	for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS ssintest DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ssin'@'localhost' IDENTIFIED BY 'ssin';
CREATE USER IF NOT EXISTS 'ssin'@'127.0.0.1' IDENTIFIED BY 'ssin';
GRANT ALL ON *.* TO 'ssin'@'localhost' WITH GRANT OPTION;
GRANT ALL ON *.* TO 'ssin'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
mariadb -uroot ssintest < src/main/resources/ssinDbCfg.sql
mariadb -uroot ssintest < src/main/resources/test/tables/banji.sql

# Windows 程序的替身（stubs/）：cmd、sc、net、ipconfig 放在 PATH 最前面；
# EGMAC 替身库放在 EGGetMacAddress 拼出的路径 <java.home>\bin\EGMAC
export PATH="$PWD/stubs/bin:$PATH"
JH=$(java -XshowSettings:properties -version 2>&1 | awk -F'= ' '/java.home/ {print $2}')
gcc -shared -fPIC -o "$JH\\bin\\EGMAC" stubs/egmac/egmac.c

# Swing 的窗口在真实的 X 显示上：Xvfb :99，托盘管理器 trayer
export DISPLAY=:99
if ! xdpyinfo >/dev/null 2>&1; then
	# 上次被杀掉的 Xvfb 可能留下锁文件和套接字
	rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
	(Xvfb :99 -screen 0 1280x900x24 -nolisten tcp >/dev/null 2>&1 &)
	for i in $(seq 1 30); do xdpyinfo >/dev/null 2>&1 && break; sleep 1; done
	xdpyinfo >/dev/null 2>&1 || { echo "Xvfb :99 did not start" >&2; exit 1; }
fi
pgrep -x trayer >/dev/null || (trayer --edge top --align right --widthtype request --height 24 >/dev/null 2>&1 &)
sleep 1

mvn -B verify "$@"
